// Stand-in for the root mapper the data-binding compiler generates into androidx.databinding for the app (not
// served): it merges the app module's mapper (com.jalnelia.aclass.DataBinderMapperImpl) with every mapper that one
// depends on, asking each in turn until one knows the layout.
package androidx.databinding;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

class DataBinderMapperImpl extends DataBinderMapper {
    private static final String APP_MAPPER = "com.jalnelia.aclass.DataBinderMapperImpl";
    private final List<DataBinderMapper> mMappers = new ArrayList<>();
    private final List<Class<?>> mClasses = new ArrayList<>();

    DataBinderMapperImpl() {
        try {
            // The app mapper is loaded by name here, so if it is missing the failure comes at
            // first bind, as an IllegalStateException, not at build time as with the generated
            // class.
            addMapper((DataBinderMapper) Class.forName(APP_MAPPER).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("data-binding mapper " + APP_MAPPER + " is missing", e);
        }
    }

    private void addMapper(DataBinderMapper mapper) {
        if (mClasses.contains(mapper.getClass())) {
            return;
        }
        mClasses.add(mapper.getClass());
        mMappers.add(mapper);
        for (DataBinderMapper dependency : mapper.collectDependencies()) {
            addMapper(dependency);
        }
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, view, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        for (DataBinderMapper mapper : mMappers) {
            ViewDataBinding result = mapper.getDataBinder(bindingComponent, views, layoutId);
            if (result != null) {
                return result;
            }
        }
        return null;
    }
}
