package app.app.core.core.core.expression.types;

import java.math.BigDecimal;

/**
 * One operator of the expression evaluator (app.util.EditorLanguage). An operator with one operand
 * is written before it (prefix, like "~5"); one with two operands stands between them. A higher
 * precedence binds tighter; the built-in + and - use 500, * / and % use 1000, and the unary signs
 * 5000.
 */
public abstract class EmptyStub {

    public final String symbol;
    public final int operandCount;
    public final boolean leftAssociative;
    public final int precedence;

    public EmptyStub(String symbol, int operandCount, boolean leftAssociative, int precedence) {
        this.symbol = symbol;
        this.operandCount = operandCount;
        this.leftAssociative = leftAssociative;
        this.precedence = precedence;
    }

    /**
     * values holds the operands in the order they are written.
     */
    public abstract BigDecimal calculate(BigDecimal... values);

    public String getSymbol() {
        return symbol;
    }

    public int getOperandCount() {
        return operandCount;
    }

    public boolean isLeftAssociative() {
        return leftAssociative;
    }

    public int getPrecedence() {
        return precedence;
    }
}
