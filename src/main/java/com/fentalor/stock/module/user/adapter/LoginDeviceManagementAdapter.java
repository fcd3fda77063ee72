/*
 * A RecyclerView adapter that binds TokenRespV0Model rows into the same item_login_device layout,
 * filling only the device and time views. The date-title view is never looked up, so this adapter
 * leaves it as the layout sets it. The list is held by reference and may be null.
 */
package com.fentalor.stock.module.user.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.response.LoginDeviceInfoResponse.TokenRespV0Model;

import java.util.List;

/**
 * Rows of the devices logged in now: the device (this one marked) and its login time.
 */
public class LoginDeviceManagementAdapter extends RecyclerView.Adapter<LoginDeviceManagementAdapter.Holder> {

    private final Activity activity;
    private List<TokenRespV0Model> list;

    /**
     * The list comes first in this constructor, which is the reverse of
     * LoginDeviceHistoryAdapter's argument order.
     */
    public LoginDeviceManagementAdapter(List<TokenRespV0Model> list, Activity activity) {
        this.list = list;
        this.activity = activity;
    }

    public void updateData(List<TokenRespV0Model> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(activity).inflate(R.layout.item_login_device, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        TokenRespV0Model item = list.get(position);
        // The row flagged current gets the current_user string in brackets after its name, giving
        // "name (label)".
        holder.device.setText(item.isCurrent()
                ? item.getDeviceName() + " (" + activity.getString(R.string.current_user) + ")" : item.getDeviceName());
        // The create time is shown exactly as given. A null value is not replaced with a
        // placeholder here.
        holder.time.setText(item.getCreateTime());
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so onBindViewHolder is never reached with it.
        return list == null ? 0 : list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView device;
        final TextView time;

        Holder(View view) {
            super(view);
            device = view.findViewById(R.id.tv_device);
            time = view.findViewById(R.id.tv_time);
        }
    }
}
