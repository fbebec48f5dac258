/*
 * Response entity carrying one destination directory id; equality compares only that id and the
 * hash code is the id itself, so id 42 hashes to 42.
 */
package com.velnovio.data_module.enitiy;

public final class CloudMoveFilResponse extends BaseEntity {
    /**
     * No setter or constructor in this class assigns it.
     */
    private int dest_dir_id;

    public final int getDestDirId() {
        return this.dest_dir_id;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this != o) {
            return (o instanceof com.velnovio.data_module.enitiy.CloudMoveFilResponse) && ((com.velnovio.data_module.enitiy.CloudMoveFilResponse) o).dest_dir_id == this.dest_dir_id;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        return this.dest_dir_id;
    }

    @Override // java.lang.Object
    public String toString() {
        return "CloudMoveFilResponse(dest_dir_id=" + this.dest_dir_id + ")";
    }
}
