package app.util;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.app.core.core.core.expression.types.EmptyStub;

/**
 * Evaluates an arithmetic expression of decimal numbers, parentheses and operators, exactly, in
 * BigDecimal. Built in are binary + - * / % and the signs + and - before an operand; setOperators
 * adds operators, and one with the symbol and operand count of a built-in one replaces it. The
 * expression is turned into postfix order by operator precedence (shunting-yard) and then
 * computed. A malformed expression throws IllegalArgumentException; an operator's own failure,
 * such as an integer division by zero, is thrown as it is.
 */
public class EditorLanguage {

    public static final int PRECEDENCE_ADDITION = 500;
    public static final int PRECEDENCE_MULTIPLICATION = 1000;
    public static final int PRECEDENCE_SIGN = 5000;

    /**
     * The outcome of evaluate.
     */
    public static class Result {
        public final BigDecimal value;

        public Result(BigDecimal value) {
            this.value = value;
        }

        public BigDecimal getValue() {
            return value;
        }
    }

    public final String expression;
    // Operators by symbol, one map for those with two operands and one for prefix operators.
    public final Map<String, EmptyStub> binaryOperators = new HashMap<>();
    public final Map<String, EmptyStub> prefixOperators = new HashMap<>();

    public EditorLanguage(String expression) {
        this.expression = expression;
        addOperator(new EmptyStub("+", 2, true, PRECEDENCE_ADDITION) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                return values[0].add(values[1]);
            }
        });
        addOperator(new EmptyStub("-", 2, true, PRECEDENCE_ADDITION) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                return values[0].subtract(values[1]);
            }
        });
        addOperator(new EmptyStub("*", 2, true, PRECEDENCE_MULTIPLICATION) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                return values[0].multiply(values[1]);
            }
        });
        addOperator(new EmptyStub("/", 2, true, PRECEDENCE_MULTIPLICATION) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                // A quotient that does not end, like 1/3, is rounded to 34 digits.
                return values[0].divide(values[1], MathContext.DECIMAL128);
            }
        });
        addOperator(new EmptyStub("%", 2, true, PRECEDENCE_MULTIPLICATION) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                return values[0].remainder(values[1]);
            }
        });
        addOperator(new EmptyStub("-", 1, false, PRECEDENCE_SIGN) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                return values[0].negate();
            }
        });
        addOperator(new EmptyStub("+", 1, false, PRECEDENCE_SIGN) {
            @Override
            public BigDecimal calculate(BigDecimal... values) {
                return values[0];
            }
        });
    }

    public void addOperator(EmptyStub operator) {
        if (operator.getOperandCount() == 1) {
            prefixOperators.put(operator.getSymbol(), operator);
        } else if (operator.getOperandCount() == 2) {
            binaryOperators.put(operator.getSymbol(), operator);
        } else {
            throw new IllegalArgumentException("Operators take one or two operands: " + operator.getSymbol());
        }
    }

    public void setOperators(EmptyStub... operators) {
        for (EmptyStub operator : operators) {
            addOperator(operator);
        }
    }

    public Result evaluate() {
        return new Result(compute(toPostfix()));
    }

    /**
     * The longest symbol of the given operators that starts at pos, or null.
     */
    private EmptyStub match(Map<String, EmptyStub> operators, int pos) {
        EmptyStub best = null;
        for (EmptyStub operator : operators.values()) {
            String symbol = operator.getSymbol();
            if (expression.startsWith(symbol, pos)
                    && (best == null || symbol.length() > best.getSymbol().length())) {
                best = operator;
            }
        }
        return best;
    }

    /**
     * Tokens in postfix order: each is a BigDecimal or an EmptyStub.
     */
    private List<Object> toPostfix() {
        List<Object> output = new ArrayList<>();
        // Holds operators and "(" markers.
        Deque<Object> stack = new ArrayDeque<>();
        // True where an operand (number, "(" or prefix operator) must come next.
        boolean expectOperand = true;
        int pos = 0;
        int length = expression.length();
        while (pos < length) {
            char c = expression.charAt(pos);
            if (Character.isWhitespace(c)) {
                pos++;
            } else if (Character.isDigit(c) || c == '.') {
                if (!expectOperand) {
                    throw new IllegalArgumentException("Missing operator at " + pos);
                }
                int end = pos;
                while (end < length
                        && (Character.isDigit(expression.charAt(end)) || expression.charAt(end) == '.')) {
                    end++;
                }
                try {
                    output.add(new BigDecimal(expression.substring(pos, end)));
                } catch (NumberFormatException e) {
                    throw new IllegalArgumentException("Invalid number at " + pos);
                }
                pos = end;
                expectOperand = false;
            } else if (c == '(') {
                if (!expectOperand) {
                    throw new IllegalArgumentException("Missing operator at " + pos);
                }
                stack.push("(");
                pos++;
            } else if (c == ')') {
                if (expectOperand) {
                    throw new IllegalArgumentException("Missing operand at " + pos);
                }
                while (!stack.isEmpty() && !"(".equals(stack.peek())) {
                    output.add(stack.pop());
                }
                if (stack.isEmpty()) {
                    throw new IllegalArgumentException("Unmatched ) at " + pos);
                }
                stack.pop();
                pos++;
            } else if (expectOperand) {
                EmptyStub operator = match(prefixOperators, pos);
                if (operator == null) {
                    throw new IllegalArgumentException("Missing operand at " + pos);
                }
                // A prefix operator applies to what follows, so nothing is popped for it.
                stack.push(operator);
                pos += operator.getSymbol().length();
            } else {
                EmptyStub operator = match(binaryOperators, pos);
                if (operator == null) {
                    throw new IllegalArgumentException("Unknown operator at " + pos);
                }
                while (!stack.isEmpty() && stack.peek() instanceof EmptyStub) {
                    EmptyStub top = (EmptyStub) stack.peek();
                    boolean popTop = operator.isLeftAssociative()
                            ? operator.getPrecedence() <= top.getPrecedence()
                            : operator.getPrecedence() < top.getPrecedence();
                    if (!popTop) {
                        break;
                    }
                    output.add(stack.pop());
                }
                stack.push(operator);
                pos += operator.getSymbol().length();
                expectOperand = true;
            }
        }
        if (expectOperand) {
            throw new IllegalArgumentException("Missing operand at end");
        }
        while (!stack.isEmpty()) {
            Object top = stack.pop();
            if ("(".equals(top)) {
                throw new IllegalArgumentException("Unmatched (");
            }
            output.add(top);
        }
        return output;
    }

    private BigDecimal compute(List<Object> postfix) {
        Deque<BigDecimal> values = new ArrayDeque<>();
        for (Object token : postfix) {
            if (token instanceof BigDecimal) {
                values.push((BigDecimal) token);
                continue;
            }
            EmptyStub operator = (EmptyStub) token;
            int count = operator.getOperandCount();
            if (values.size() < count) {
                throw new IllegalArgumentException("Missing operand for " + operator.getSymbol());
            }
            BigDecimal[] operands = new BigDecimal[count];
            for (int i = count - 1; i >= 0; i--) {
                operands[i] = values.pop();
            }
            values.push(operator.calculate(operands));
        }
        if (values.size() != 1) {
            throw new IllegalArgumentException("Invalid expression");
        }
        return values.pop();
    }
}
