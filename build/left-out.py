#!/usr/bin/env python3
"""Sets the pom's left-out list (maven-compiler-plugin excludes) to every Java file under
src/main/java that is not in target/compilable.txt, the set that ../shared/compilable found.
A file already in the build (committed and not listed) is never put back on the list: it is
named as lost instead, and the build fails on it until it is mended.
Run from the project's root: python3 build/left-out.py"""
import os, re, subprocess

ROOT = "src/main/java"
keep = {os.path.normpath(l.strip()) for l in open("target/compilable.txt") if l.strip()}
pom = open("pom.xml", encoding="utf-8").read()
start = pom.index("<excludes>")
end = pom.index("</excludes>")
listed = set(re.findall(r"<exclude>(.*?)</exclude>", pom[start:end]))
tracked = set(subprocess.run(["git", "ls-files", ROOT], capture_output=True, text=True).stdout.split())
out, lost = [], []
for root, _, names in os.walk(ROOT):
    for n in names:
        if n.endswith(".java"):
            path = os.path.normpath(os.path.join(root, n))
            rel = os.path.relpath(path, ROOT)
            if path in keep:
                continue
            if rel in listed or path not in tracked:
                out.append(rel)
            else:
                lost.append(path)
comment = "\n            <!-- Left-out list: source files not yet in the build (../shared/compilable). -->\n"
body = "".join("            <exclude>%s</exclude>\n" % r for r in sorted(out))
pom = pom[:start] + "<excludes>" + comment + body + "          " + pom[end:]
open("pom.xml", "w", encoding="utf-8").write(pom)
print("%d files left out" % len(out))
for p in lost:
    print("LOST from the build: " + p)
