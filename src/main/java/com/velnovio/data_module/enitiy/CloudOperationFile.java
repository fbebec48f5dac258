/*
 * Pair of a file type and id, set only by the constructor and compared and hashed on both values.
 */
package com.velnovio.data_module.enitiy;

public final class CloudOperationFile extends BaseEntity {
    private int id;
    private int type;

    /**
     * Argument order is type first, then id.
     */
    public CloudOperationFile(int type, int id) {
        this.type = type;
        this.id = id;
    }

    public final int getId() {
        return this.id;
    }

    public final int getType() {
        return this.type;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this != o) {
            return (o instanceof com.velnovio.data_module.enitiy.CloudOperationFile) && ((com.velnovio.data_module.enitiy.CloudOperationFile) o).type == this.type && ((com.velnovio.data_module.enitiy.CloudOperationFile) o).id == this.id;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // Example: type 2 and id 5 give 2 * 31 + 5 = 67; both fields feed the hash, so equal
        // objects always hash alike.
        return (this.type * 31) + this.id;
    }

    @Override // java.lang.Object
    public String toString() {
        return "CloudOperationFile(type=" + this.type + ", id=" + this.id + ")";
    }
}
