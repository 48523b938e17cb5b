/*
 * Stand-in for the ksoap2 client (no registry serves it): only the members this app calls.
 */
package org.ksoap2.serialization;

/** A named value of a SoapObject. */
public class PropertyInfo implements Cloneable {

    private String name;
    private Object value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** Types stay implicit: values are written as their text. */
    public void setType(Object type) {
    }

    @Override
    public Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
