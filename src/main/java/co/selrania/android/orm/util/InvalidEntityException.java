/*
 * Unchecked exception, so mapping failures need no throws clause; it carries no message or cause.
 */
package co.selrania.android.orm.util;

/**
 * Thrown when an entity's annotations cannot be mapped, e.g. a relation without a resolvable
 * target or mappedBy field.
 */
public class InvalidEntityException extends RuntimeException {

    public InvalidEntityException() {
        super();
    }
}
