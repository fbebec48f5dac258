/*
 * Push message entity telling whether a course reloads automatically and with which reload type;
 * equality and hashing use both fields.
 */
package com.velnovio.data_module.enitiy;

public final class CourseRefreshPushMode extends BaseEntity {
    /**
     * Neither field has a setter or constructor here; they are read through isAutoReload and
     * getReloadType.
     */
    private boolean auto_reload;
    private int reload_type;

    public final boolean isAutoReload() {
        return this.auto_reload;
    }

    public final int getReloadType() {
        return this.reload_type;
    }

    @Override // java.lang.Object
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof com.velnovio.data_module.enitiy.CourseRefreshPushMode) {
            com.velnovio.data_module.enitiy.CourseRefreshPushMode courseRefreshPushMode = (com.velnovio.data_module.enitiy.CourseRefreshPushMode) o;
            if (this.reload_type == courseRefreshPushMode.reload_type && this.auto_reload == courseRefreshPushMode.auto_reload) {
                return true;
            }
        }
        return false;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // The hash is reload_type * 31 plus 1 when auto_reload is true, else plus 0; for example
        // type 3 with auto reload gives 94.
        int result = this.reload_type * 31;
        boolean autoReload = this.auto_reload;
        if (autoReload) {
            autoReload = true;
        }
        return result + (autoReload ? 1 : 0);
    }

    @Override // java.lang.Object
    public String toString() {
        return "CourseRefreshPushMode(reload_type=" + this.reload_type + ", auto_reload=" + this.auto_reload + ")";
    }
}
