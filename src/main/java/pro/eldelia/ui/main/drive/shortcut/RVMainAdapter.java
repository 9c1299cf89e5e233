/*
 * Shows a list of package entries as rows, each with an app name and an icon. onCreateViewHolder
 * inflates the row layout and caches its text and image views in an ItemViewHolder.
 * onBindViewHolder then fills those views from the entry at the given position. Icons come from a
 * PackageHunter that the adapter creates once and reuses for every bind.
 */
package pro.eldelia.ui.main.drive.shortcut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import pro.eldelia.R;
import pro.eldelia.utils.packagehunter.PackageHunter;
import pro.eldelia.utils.packagehunter.PkgInfo;

public class RVMainAdapter extends RecyclerView.Adapter {

    /**
     * The item count and every bind read this list, so replacing or changing it needs an adapter
     * notify call before the rows refresh.
     */
    public List<PkgInfo> dataList;
    public final PackageHunter packageHunter;

    public RVMainAdapter(Context context, List<PkgInfo> dataList) {
        packageHunter = new PackageHunter(context);
        this.dataList = dataList;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever returns ItemViewHolder instances.
        ItemViewHolder holder = (ItemViewHolder) viewHolder;
        holder.txt_appname.setText(dataList.get(position).appName);
        // The icon is looked up again on every bind. A package that cannot be found shows the help
        // icon instead.
        Drawable icon = packageHunter.getIconForPkg(dataList.get(position).packageName);
        holder.icon.setImageDrawable(icon);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = inflater.inflate(R.layout.choose_shortcut_item, parent, false);
        return new ItemViewHolder(view);
    }

    /**
     * Caches the two row views so binding avoids repeated findViewById calls.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {


        public final TextView txt_appname;
        public final ImageView icon;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            txt_appname = itemView.findViewById(R.id.txtvw_appname);
            icon = itemView.findViewById(R.id.imgvw_icn);

        }
    }
}
