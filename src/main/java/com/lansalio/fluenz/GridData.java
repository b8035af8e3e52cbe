/*
 * A mutable holder for one grid cell, with no logic of its own. Every field keeps its Java default
 * (null label and value, background 0, both flags false) until a setter runs.
 */
package com.lansalio.fluenz;

/**
 * One cell of a selection grid: its label, its background, the value it stands for and whether it
 * can be and is selected.
 */
public class GridData {
    private String label;
    private int backgroundResid;
    private boolean active;
    private boolean checked;
    /**
     * Holds any object, so readers must cast it back to the type that was stored.
     */
    private Object value;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getBackgroundResid() {
        return backgroundResid;
    }

    public void setBackgroundResid(int backgroundResid) {
        this.backgroundResid = backgroundResid;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
