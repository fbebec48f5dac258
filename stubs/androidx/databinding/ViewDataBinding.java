// Stand-in for androidx.databinding:databinding-runtime's ViewDataBinding (not served): keeps the root, maps the
// inflated views into binding slots by id and runs the subclass's executeBindings when a rebind is requested.
package androidx.databinding;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

public abstract class ViewDataBinding {
    private final View mRootView;
    private final DataBindingComponent mBindingComponent;
    private LifecycleOwner mLifecycleOwner;
    private boolean mPendingRebind;
    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(Object bindingComponent, View root, int localFieldCount) {
        mBindingComponent = (DataBindingComponent) bindingComponent;
        mRootView = root;
    }

    public View getRoot() {
        return mRootView;
    }

    public LifecycleOwner getLifecycleOwner() {
        return mLifecycleOwner;
    }

    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Only stored: unlike the library, this stub does not observe the owner, and requestRebind
        // ignores its lifecycle state.
        mLifecycleOwner = lifecycleOwner;
    }

    /** Evaluates the binding expressions; the generated subclasses override it. */
    protected void executeBindings() {
    }

    /** Whether the bindings are out of date; the generated subclasses override it. */
    public boolean hasPendingBindings() {
        return false;
    }

    public void executePendingBindings() {
        if (hasPendingBindings()) {
            executeBindings();
        }
    }

    /** Schedules executePendingBindings on the root view's message queue (once per batch of changes). */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind) {
                return;
            }
            mPendingRebind = true;
        }
        mRootView.post(mRebindRunnable);
    }

    /** Marks the root as bound: DataBindingUtil.getBinding(root) finds this binding again. */
    protected void setRootTag(View view) {
        // Uses the plain view tag, so any tag the app set on the root is overwritten; the library
        // keys the binding under R.id.dataBinding instead.
        view.setTag(this);
    }

    /**
     * Walks the view tree from root: slot 0 is the root, every view whose id viewsWithIds maps to a slot fills that
     * slot (the first one found wins).
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
            IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        bindings[0] = root;
        mapViews(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapViews(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        // Views are matched by id only; the library also reads the binding tags the compiler
        // writes into layouts.
        int id = view.getId();
        if (id != View.NO_ID && viewsWithIds != null) {
            int index = viewsWithIds.get(id, -1);
            if (index > 0 && index < bindings.length && bindings[index] == null) {
                bindings[index] = view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapViews(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    /** Inflates layoutId and binds the inflated layout through DataBindingUtil's mappers. */
    @SuppressWarnings("unchecked")
    protected static <T extends ViewDataBinding> T inflateInternal(LayoutInflater inflater, int layoutId,
            ViewGroup parent, boolean attachToParent, Object bindingComponent) {
        return (T) DataBindingUtil.inflate(inflater, layoutId, parent, attachToParent,
                (DataBindingComponent) bindingComponent);
    }

    /** Included layouts of a binding; none of the app's layouts has any. */
    protected static class IncludedLayouts {
    }
}
