package app.cache.codec.image;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

public final class TkKt {

  public static final String computeToken(String text) {
    // Parameter name kept as it stands; the check throws on null text.
    Intrinsics.checkNotNullParameter(text, "$this$googleTk");
    Pair<Long, Long> seeds = ElementConsumer.Key.getPair();
    ArrayList<Long> bytes = new ArrayList<>();
    // Encode the text as UTF-8 bytes, joining surrogate pairs into one code point
    for (int i = 0; i < text.length(); i++) {
      int c = text.charAt(i);
      if (128 > c) {
        bytes.add((long) c);
      } else {
        if (2048 > c) {
          bytes.add((long) ((c >> 6) | 192));
        } else {
          int n = i + 1;
          // A high surrogate followed by a low surrogate becomes one 4-byte sequence; a lone
          // surrogate is written as 3 bytes like any other char.
          if (55296 == (c & 64512) && n < text.length() && 56320 == (text.charAt(n) & 64512)) {
            c = (((c & 1023) << 10) + 65536) + (text.charAt(n) & 1023);
            bytes.add((long) ((c >> 18) | 240));
            bytes.add((long) (((c >> 12) & 63) | 128));
            i = n;
          } else {
            bytes.add((long) ((c >> 12) | 224));
          }
          bytes.add((long) (((c >> 6) & 63) | 128));
        }
        bytes.add((long) ((c & 63) | 128));
      }
    }
    long seed = (Long) seeds.component1();
    long b = ((Number) seeds.component2()).longValue();
    long a = seed;
    for (Object element : bytes) {
      a = ElementConsumer.Key.mix(a + ((Number) element).longValue(), "+-a^+6");
    }
    long a2 = ElementConsumer.Key.mix(a, "+-3^+b+-f") ^ b;
    // A negative result is moved into the unsigned 32-bit range by keeping the low 31 bits and
    // adding 2^31, e.g. -1 becomes 2147483647 + 2147483648 = 4294967295.
    if (a2 < 0L) {
      a2 = (a2 & 2147483647L) + 2147483648L;
    }
    // Keeps the last six decimal digits; the token is those digits, a dot, and the same value
    // XORed with the first seed.
    long n2 = (long) (a2 % 1E06);
    return String.valueOf(n2) + "." + (n2 ^ seed);
  }
}
