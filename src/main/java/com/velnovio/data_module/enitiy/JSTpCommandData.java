/*
 * Extends TpCommandData with current and total counters; equality and hashing look only at these
 * two, so objects that differ only in inherited command or size fields still compare equal.
 */
package com.velnovio.data_module.enitiy;

public final class JSTpCommandData extends TpCommandData {
    private int current;
    private int total;

    public final int getCurrent() {
        return this.current;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this != o) {
            return (o instanceof com.velnovio.data_module.enitiy.JSTpCommandData) && ((com.velnovio.data_module.enitiy.JSTpCommandData) o).current == this.current && ((com.velnovio.data_module.enitiy.JSTpCommandData) o).total == this.total;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // For example current 2 and total 10 hash to 2 * 31 + 10 = 72.
        return (this.current * 31) + this.total;
    }

    @Override // java.lang.Object
    public String toString() {
        return "JSTpCommandData(current=" + this.current + ", total=" + this.total + ")";
    }
}
