/*
 * Declares a one-argument call that takes and returns any object.
 */
package function;

public interface UnaryFunction {
    Object invoke(Object obj);
}
