/*
 * Lists lights as checkbox rows and gathers the identifiers of the ticked ones. addAllSelected can
 * seed selectedIds so that rows come up already ticked, and setLights supplies the rows and
 * redraws. Each bind restores the tick from selectedIds and then attaches a listener that keeps
 * selectedIds in step with the box. getSelectedIds returns the live list.
 */
package philips.hue.data;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.philips.hue.R;

import java.util.ArrayList;
import java.util.List;

import philips.hue.model.Light;

public class AddNewLightListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Holds identifiers as strings for every row. The list returned by getSelectedIds is this same
     * one.
     */
    private List<String> selectedIds = new ArrayList<>();

    private List<Light> lights = new ArrayList<>();

    public AddNewLightListAdapter(Context context) {
        this.context = context;
    }


    public List<String> getSelectedIds() {
        return selectedIds;
    }

    public void setLights(List<Light> lights) {
        this.lights = lights;
        notifyDataSetChanged();
    }

    /**
     * Appends without checking for duplicates, so seeding the same id twice keeps two entries. It
     * does not redraw, so rows must bind afterwards for the ticks to show.
     */
    public void addAllSelected(List<String> selectedIds) {
        this.selectedIds.addAll(selectedIds);
    }
    @Override
    public int getItemCount() {
        return lights.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((LightGroupListHolder)holder).bindItem(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_light_list_checkbox, parent,false);
        return new LightGroupListHolder(view);
    }

    class LightGroupListHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.light_name)
        TextView tvName;

        @BindView(R.id.cb_select_light)
        AppCompatCheckBox cbLights;

        @BindView(R.id.main_layout_checkbox)
        LinearLayout llCheckbox;

        public LightGroupListHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void bindItem(final int position) {
            tvName.setText(lights.get(position).getName());
            // Row taps flip the box and so reach the checked-change listener below.
            llCheckbox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cbLights.isChecked()) {
                        cbLights.setChecked(false);
                    } else {
                        cbLights.setChecked(true);
                    }
                }
            });

            cbLights.setOnCheckedChangeListener(null);
            // The box is only set when some id is selected. With an empty list it keeps the state
            // it already had. Each pass of the loop sets the same value, since contains does not
            // depend on i.
            if (selectedIds.size() > 0) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (selectedIds.contains(lights.get(position).getIdentifier())) {
                        cbLights.setChecked(true);
                    } else {
                        cbLights.setChecked(false);
                    }
                }
            }

            // Attached after the restore so the setChecked calls above do not add or remove ids.
            // If addAllSelected left a duplicate id, one untick removes just one copy.
            cbLights.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        selectedIds.add(String.valueOf(lights.get(position).getIdentifier()));
                    } else {
                        selectedIds.remove(String.valueOf(lights.get(position).getIdentifier()));
                    }
                }
            });
        }
    }
}
