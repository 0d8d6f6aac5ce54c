/*
 * Defines bitwise, shift and integer-division operators for an expression evaluator and runs an
 * evaluation through TileFormat. calculate builds an EditorLanguage from the text, installs
 * OPERATORS and evaluates. It then passes the number through integerType.validValue for the given
 * bit width, and a null from that check becomes an error. Success or failure is posted back
 * through ResultCallback, with setBusy called before onResult or onError.
 */
package app.util;

import androidx.annotation.NonNull;

import java.math.BigDecimal;
import java.util.concurrent.atomic.AtomicReference;

import LordaLia.LordaLia.util.util.util.LordaLia.TileFormat;
import app.app.core.core.core.expression.types.EmptyStub;
import app.cache.IntegerType;

public class Calculator {

  /**
   * Every operator converts its operands with toBigInteger, dropping any fraction, so 7.9 << 1
   * gives 14. Under BigInteger rules, a negative shift count shifts the other way.
   */
  public static final EmptyStub SHIFT_LEFT = new EmptyStub("<<", 2, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().shiftLeft(values[1].intValue())
      );
    }
  };

  public static final EmptyStub SHIFT_RIGHT = new EmptyStub(">>", 2, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().shiftRight(values[1].intValue())
      );
    }

  };

  public static final EmptyStub AND = new EmptyStub("&", 2, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().and(values[1].toBigInteger())
      );
    }
  };

  public static final EmptyStub OR = new EmptyStub("|", 2, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().or(values[1].toBigInteger())
      );
    }
  };

  public static final EmptyStub XOR = new EmptyStub("^", 2, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().xor(values[1].toBigInteger())
      );
    }
  };
  /**
   * Truncates toward zero: 7 / 2 gives 3 and -7 / 2 gives -3. A zero divisor makes BigInteger
   * throw ArithmeticException.
   */
  public static final EmptyStub DIVIDE = new EmptyStub("/", 2, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().divide(values[1].toBigInteger())
      );
    }
  };

  /**
   * One-operand complement, so ~5 gives -6.
   */
  public static final EmptyStub NOT = new EmptyStub("~", 1, true, 10001) {
    @Override
    public BigDecimal calculate(BigDecimal... values) {
      return new BigDecimal(
        values[0].toBigInteger().not()
      );
    }

  };

  /**
   * Installed on each new EditorLanguage inside calculate.
   */
  public static final EmptyStub[] OPERATORS = {
    SHIFT_LEFT, SHIFT_RIGHT,
    AND, OR, XOR, NOT, DIVIDE
  };

  // Evaluates in the background and reports the outcome on the main thread
  public static void calculate(
    String expression, IntegerType integerType, int bits, ResultCallback callback) {
    TileFormat.executeOnDiskIO(() -> {
      // Holds the checked value for the lambda that is posted to the callback.
      AtomicReference<BigDecimal> result = new AtomicReference<>();
      try {
        EditorLanguage lang = new EditorLanguage(expression);
        lang.setOperators(OPERATORS);
        BigDecimal value = integerType.validValue(lang.evaluate().getValue(), bits);
        var toast = expression + " = " + value;

        // Thrown inside the try, so an out-of-range result reaches onError the same way as any
        // evaluation failure.
        if (value == null) throw new Exception("The result is out of range");
        result.set(value);

        TileFormat.postShared(() -> {
          callback.setBusy(true);
          callback.onResult(result.get());
        });

      } catch (Exception e) {
        TileFormat.postShared(() -> {
          callback.setBusy(false);
          callback.onError(e);
        });
      }
    });

  }
  /**
   * Receives the outcome of calculate; setBusy is invoked first on both the success and error
   * paths.
   */
  public interface ResultCallback {
    void onResult(@NonNull BigDecimal value);
    void onError(@NonNull Exception e);
    void setBusy(boolean busy);
  }

}
