/*
 * Provides a data binding mapper that maps none of its own layouts: both getDataBinder overloads
 * always return null, and getLayoutId returns 0 for every tag because its table is empty. It names
 * five binding variable ids (0 to 4) for convertBrIdToString. It hands the binding framework two
 * other mappers through collectDependencies, for layouts this one does not map.
 */
package sx.kdd.com;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

    private static final SparseIntArray tagRequiredIds = new SparseIntArray(0);

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // SparseIntArray.get returns 0 for a missing key, and this table is empty, so the tag
        // check never throws here.
        if(tagRequiredIds.get(layoutId) > 0){
            if(view.getTag() == null){
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // Returns null for a null or empty array before views[0] is read.
        if(views == null || views.length == 0) {
            return null;
        }
        if(tagRequiredIds.get(layoutId) > 0){
            if(views[0].getTag() == null){
                throw new RuntimeException("view must have a tag");
            }
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Both a null tag and a tag that is not in the map give 0.
        Integer tmpVal = InnerLayoutIdLookup.ids.get(tag);
        return tmpVal == null ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids outside 0 to 4 give null from the SparseArray.
        return InnerBrLookup.names.get(id);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new sx.baiJia.DataBinderMapperImpl());
        return result;
    }

    private static class InnerBrLookup {
        static final SparseArray<String> names = new SparseArray<String>(5);

        static {
            names.put(0, "_all");
            names.put(1, "checkUnique");
            names.put(2, "errorFragment");
            names.put(3, "errorModel");
            names.put(4, "loadingFragment");
        }
    }

    private static class InnerLayoutIdLookup {
        static final HashMap<String, Integer> ids = new HashMap<String, Integer>(0);
    }
}
