/*
 * Supplies suggestions for an autocomplete field of consumers. A snapshot of the full consumer
 * list is taken at construction, and every filter pass scans it for consumers whose decrypted
 * service point number starts with the typed text, ignoring case. Publishing the result clears and
 * refills the list the adapter shows, so counts and items after a filter come from the filtered
 * list while the snapshot keeps the full set. Both the row views and the text placed in the field
 * after a choice show the decrypted number.
 */
package com.ixrinia.liberty.online.adapter.installer;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ixrinia.liberty.online.R;
import com.ixrinia.liberty.online.common.Encryption;
import com.ixrinia.liberty.online.common.Shared;
import com.ixrinia.sahajdatabase.DBModel.Installer.InstallerConsumerInfoTable;

import java.util.ArrayList;
import java.util.List;

/**
 * Autocomplete adapter over consumers; it matches against the decrypted service point number and
 * shows the decrypted form.
 */
public class InstallerConsumerArrayAdapter extends ArrayAdapter<InstallerConsumerInfoTable> {

    /**
     * The same list handed to the superclass, so clear and add in publishResults change it, and
     * getCount tracks the filtered suggestions.
     */
    private final List<InstallerConsumerInfoTable> items;
    private final Context context;
    private final int resourceId;
    /**
     * Copy of the initial consumers that is never modified, so each filter pass searches the full
     * set rather than the last result.
     */
    private final List<InstallerConsumerInfoTable> tempItems;
    /**
     * Reused result buffer, cleared at the start of each filter pass and handed to publishResults
     * as the result values.
     */
    private final List<InstallerConsumerInfoTable> suggestions;

    public InstallerConsumerArrayAdapter(@NonNull Context context, int resourceId,
                                         ArrayList<InstallerConsumerInfoTable> objects) {
        super(context, resourceId, objects);
        this.items = objects;
        this.context = context;
        this.resourceId = resourceId;
        tempItems=new ArrayList<>(objects);
        suggestions = new ArrayList<>();
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @NonNull
    @Override
    public Filter getFilter()
    {
        // Returns the one filter instance held in consumerFilter on every call.
        return consumerFilter;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View view, @NonNull ViewGroup parent)
    {
        Encryption encryption = new Encryption();
        try{
            if (view == null) {
                // Casts the context to Activity to get its inflater, so the adapter must be built
                // with an Activity context.
                LayoutInflater vi = ((Activity) context).getLayoutInflater();
                view = vi.inflate(resourceId, parent, false);
            }
            InstallerConsumerInfoTable consumer = getItem(position);
            if (view != null)
            {
                TextView servicePointNoLabel = view.findViewById(R.id.tv_service_point_item);
                // A row with no service point number keeps whatever text the reused view already
                // had.
                if (servicePointNoLabel != null && consumer != null && !Shared.isNullOrEmpty(consumer.getServicePointNumber()))
                {
                    servicePointNoLabel.setText(encryption.decrypt(consumer.getServicePointNumber()));
                }
            }
        } catch(Exception e){
            e.printStackTrace();
        }
        return view;
    }

    @Nullable
    @Override
    public InstallerConsumerInfoTable getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the filter refills the list.
        return position;
    }

    private final Filter consumerFilter = new Filter() {
        Encryption encryption = new Encryption();

        @Override
        public CharSequence convertResultToString(Object resultObject) {
            InstallerConsumerInfoTable consumer = (InstallerConsumerInfoTable) resultObject;
            return encryption.decrypt(consumer.getServicePointNumber());
        }


        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint yields empty results with a count of zero, which publishResults
            // turns into an empty list.
            if(constraint != null) {
                Encryption filterEncryption = new Encryption();
                suggestions.clear();
                for (InstallerConsumerInfoTable consumer : tempItems) {
                    if(consumer.getServicePointNumber() != null){
                        // Matching uses the decrypted number, so typed plain digits match the
                        // number shown to the user.
                        String plainNumber = filterEncryption.decrypt(consumer.getServicePointNumber());
                        // Only a case-insensitive prefix counts: typing "ab" matches a decrypted
                        // "AB12" but not "1AB2".
                        if (plainNumber != null && plainNumber.toLowerCase().startsWith(constraint.toString().toLowerCase())){
                            suggestions.add(consumer);
                        }
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = suggestions;
                filterResults.count = suggestions.size();
                return filterResults;
            }else {
                return new FilterResults();
            }
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            ArrayList<InstallerConsumerInfoTable> filteredList = (ArrayList<InstallerConsumerInfoTable>) results.values;
            // The cast list is iterated only when the count is positive; with a zero count the
            // values may be null, and the list is just cleared.
            if(results.count > 0) {
                clear();
                for (InstallerConsumerInfoTable c : filteredList) {
                    add(c);
                    notifyDataSetChanged();
                }
            }else{
                clear();
                notifyDataSetChanged();
            }
        }
    };
}
