/*
 * Defines CSS editing behaviour on top of BaseLanguage. Completions come from a
 * CssCompletionProvider built around the same EmptyHolder that also serves as the style spec.
 * Words may contain hyphens, and the single formatting page acts when the cursor sits between "{"
 * and "}".
 */
package app.code.editor.lang.css.style;

import app.code.editor.lang.css.base.BaseLanguage;
import app.code.editor.lang.spec.CompletionProvider;
import app.code.editor.lang.spec.Fragment2;
import app.code.editor.lang.spec.StyleSpec;
import app.css.util.CssUtil;

public class TileFormat extends BaseLanguage
{
	
	
	/**
	 * One holder instance is shared by the style spec and by every completion provider that is
	 * created.
	 */
	public final EmptyHolder holder=new EmptyHolder();
	public final Fragment2[] pages =new Fragment2[] { new EmptyStub(), };
	
	@Override public CompletionProvider getCompletionProvider()
	{
		return new CssCompletionProvider(holder);
	}

	@Override public StyleSpec getStyleSpec()
	{
		return holder;
	}

	@Override public boolean isWordChar(char p1)
	{
		// Hyphens count as word characters, so a name like background-color is treated as one
		// word.
		return p1 == '-' || Character.isLetter(p1) || Character.isDigit(p1);
	}
	@Override
	public Fragment2[] getPages()
	{
		return pages;
	}

	// four columns of extra indent after a line ending with an opening brace
	@Override
	public int getIndent(int index, int indent, String before)
	{
		// Trimming lets trailing spaces after "{" still count, so "a {  " gives 4 and "color:
		// red;" gives 0. The first two arguments are not used.
		String temp =before.trim();


		return (temp.charAt(temp.length() - 1) == '{' ? 1 : 0) * 4;
	}
	// splits "{}" at the cursor onto separate, indented lines
	public class EmptyStub implements Fragment2
	{
		

		@Override
		public boolean matches(String input, int indent, int action)
		{
			String before=input.substring(0, indent);
			String after=input.substring(indent);
			
			return before.endsWith("{")&&after.startsWith("}");
		}

		@Override
		public Fragment2.Insertion format(String input, int indent, int action, int dp)
		{
			String before=input.substring(0, indent);
			String after=input.substring(indent);

			int cur =CssUtil.measure(before, dp);
			int open =getIndent(indent, action, before);
			int close =getIndent(indent, action, after);
			// Builds a newline, padding of open plus cur columns, another newline, then padding of
			// cur plus close columns. This splits "{}" into "{", an indented empty line, and a "}"
			// line.
			StringBuilder sb=new StringBuilder("\n").append(CssUtil.pad(open + cur, dp, colorSpinner()))
			        .append('\n');
			String ins = CssUtil.pad(cur + close, dp, colorSpinner());
			sb.append(ins);
			
			// The length of the closing padding plus one for the newline before it.
			int s = ins.length() + 1;
			
			return new Fragment2.Insertion(sb, s);
		}
		
	}

}
