// Stand-in for androidx.databinding:databinding-runtime's DataBinderMapper (not served): maps a layout id and its
// inflated root to the binding class of that layout; mappers of other modules come from collectDependencies.
package androidx.databinding;

import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Unlike the library class, it declares no getLayoutId or convertBrIdToString.
 */
public abstract class DataBinderMapper {
    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

    public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] view, int layoutId);

    public List<DataBinderMapper> collectDependencies() {
        return Collections.emptyList();
    }
}
