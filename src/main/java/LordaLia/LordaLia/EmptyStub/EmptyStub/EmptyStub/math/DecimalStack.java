/*
 * Array-backed last-in-first-out stack of BigDecimal values that grows on demand. The top index is
 * -1 when the stack is empty.
 */
package LordaLia.LordaLia.EmptyStub.EmptyStub.EmptyStub.math;

import java.math.BigDecimal;
import java.util.EmptyStackException;

public class DecimalStack {
    public BigDecimal[] elements;
    public int top;

    public DecimalStack() {
        this(5);
    }
    public DecimalStack(int initialCapacity){
        if (initialCapacity <= 0) throw
                new IllegalArgumentException("Stack's capacity must be positive");
        elements = new BigDecimal[initialCapacity];
        top = -1;
    }

    public int size(){
        return top+1;
    }

    public void push(BigDecimal value){
        if (top + 1 == elements.length){
            // Grows by about 20% plus one: 5 slots become 7, and 1 becomes 2.
            BigDecimal[] newElements = new BigDecimal[(int) (elements.length*1.2) + 1];
            System.arraycopy(elements,0,newElements,0,elements.length);
            elements = newElements;
        }
        elements[++top] = value;
    }

    public BigDecimal pop(){
        if (top == -1) throw new EmptyStackException();
        // Popping only moves the index down and leaves the old reference in the slot.
        return elements[top--];
    }
}
