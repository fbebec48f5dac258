// Stand-in for androidx.databinding:databinding-runtime's DataBindingComponent (not served): the component passed to
// the binding classes; the app declares no binding adapters, so it has no members.
package androidx.databinding;

public interface DataBindingComponent {
}
