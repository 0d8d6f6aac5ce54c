package app.cache.codec.image;

import kotlin.Pair;

/**
 * Seeds and the mixing step of the token that TkKt.computeToken builds for a text.
 */
public final class ElementConsumer {

  public static final Key Key = new Key();

  public static final class Key {
    /**
     * The two seeds; setPair replaces them when newer ones are known.
     */
    public long first = 406644L;
    public long second = 3293161072L;

    public Pair<Long, Long> getPair() {
      return new Pair<>(first, second);
    }

    public void setPair(long first, long second) {
      this.first = first;
      this.second = second;
    }

    /**
     * Applies the operations in ops three characters at a time: the third is the shift (a digit,
     * or a letter from 'a' for 10 on), the second picks an unsigned right shift ('+') or a left
     * shift, and the first adds the shifted value ('+') or XORs it in, all in 32 bits.
     */
    public long mix(long a, String ops) {
      int x = (int) a;
      for (int c = 0; c < ops.length() - 2; c += 3) {
        char ch = ops.charAt(c + 2);
        int d = ch >= 'a' ? ch - 87 : ch - '0';
        int shifted = ops.charAt(c + 1) == '+' ? x >>> d : x << d;
        x = ops.charAt(c) == '+' ? x + shifted : x ^ shifted;
      }
      return x;
    }
  }
}
