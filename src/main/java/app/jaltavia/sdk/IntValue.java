/*
 * Immutable int holder, set once in the constructor and read through getValue.
 */
package app.jaltavia.sdk;

public class IntValue {
    private int value = 0;

    public IntValue(int newValue){
        value = newValue;
    }

    public int getValue(){
        return value;
    }
}
