/*
 * Adapter listing saved login accounts, each row showing a display account, an avatar, a
 * current-user marker and a nested list of that account's clients. setDataList replaces the
 * backing list. setEditMode and selectUser redraw every row with EDIT_PAYLOAD, so the payload
 * branch of onBindViewHolder refreshes only the remove and delete controls. In edit mode, tapping
 * a row's remove icon selects that row, which swaps its icon for a delete button. Row and client
 * taps are reported to the StockFilter listener through onAccountSelected. Users are matched by
 * phone number plus clientId, or by clientId alone when the phone number is empty.
 */
package com.fentalor.stock.module.user.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import callback.StockFilter
import com.fentalor.stock.R
import com.fentalor.stock.databinding.ItemSwitchAddAccountBinding
import com.fentalor.stock.databinding.ItemSwitchClientBinding
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.utils.tip.Tip
import com.yx.basic.common.SingleManager
import com.yx.basic.common.UserInfo
import com.yx.basic.model.http.api.user.response.LoginResponse

class LoginUsersAdapter(
    private val context: Context
) : RecyclerView.Adapter<LoginUsersAdapter.ViewHolder>() {

    /**
     * Payload marker passed to notifyItemRangeChanged; a bind carrying it refreshes only the edit
     * controls instead of rebinding the whole row.
     */
    private val EDIT_PAYLOAD = "isEditPayload"

    private val users = mutableListOf<UserInfo>()
    /**
     * Row whose delete button is showing in edit mode; reset to null every time edit mode is
     * switched.
     */
    private var selectedUser: UserInfo? = null
    private var isEditMode = false
    private var listener: StockFilter? = null

    fun setListener(listener: StockFilter?) {
        this.listener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemSwitchAddAccountBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    /**
     * With no payloads, super falls through to the full two-argument bind; otherwise only
     * EDIT_PAYLOAD is acted on, and any other payload leaves the row untouched.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any?>) {
        if(payloads.isEmpty())super.onBindViewHolder(holder, position, payloads)
        else payloads.forEach {
            if(it == EDIT_PAYLOAD){ //编辑按钮切换时
                updateActionViews(holder, users[position])
            }
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]

        // Picks phoneNumber if non-empty, else fundAccount if non-empty, else clientId; e.g. an
        // empty phone and fundAccount "A1" show "A1".
        holder.binding.tvAccount.text = if (user.phoneNumber.isNullOrEmpty()) if(user.fundAccount.isNullOrEmpty()) user.clientId else user.fundAccount else user.phoneNumber

        // 使用ImageLoader加载头像
        if (user.avatar.isNullOrEmpty()) {
            // 没有头像时显示默认头像
            holder.binding.ivAvatar.setImageResource(R.drawable.ic_mine_avatar_default)
        } else {
            ImageLoader.loadAvatar(
                context,
                user.avatar,
                holder.binding.ivAvatar,
                R.drawable.ic_mine_avatar_default
            )
        }

        // A row tap only reports accounts with zero or one client, sending the first client or
        // null; with two or more, the choice is made in the nested client list.
        holder.binding.root.setOnClickListener {
            if(!hasSingleClient(user)){
                return@setOnClickListener
            }
            listener?.onAccountSelected(
                user,
                user.userClientInfolist?.firstOrNull(),
                isCurrentUser(user),
            )
        }

        // The current user's remove icon uses the disabled image, and its click below returns
        // early, so the logged-in account can't be selected for deletion.
        holder.binding.ivReadyRemove.setImageResource(if(isCurrentUser(user)) R.drawable.icon_remove_disable else R.drawable.icon_remove_enable)

        holder.binding.ivReadyRemove.setOnClickListener {
            if(isCurrentUser(user)) return@setOnClickListener
            selectUser(user)
        }

        holder.binding.tvDelete.setOnClickListener {
            // The account is removed from SingleManager's user manager first, then from this
            // adapter's list.
            SingleManager.getUserManager().delete(user)
            // 按当前位置移除，避免使用绑定时记录的过期位置
            val index = users.indexOf(user)
            users.remove(user)
            if (index >= 0) notifyItemRemoved(index)
            Tip.showToastById2(R.string.delete_successfully)
        }

        holder.binding.tvCurrentUser.visibility = if(isCurrentUser(user)) VISIBLE else GONE

        bindClientList(holder, user)

        updateActionViews(holder, user)
    }

    private fun updateActionViews(holder: ViewHolder, user: UserInfo) {
        // In edit mode every row except the selected one shows the remove icon, and the selected
        // row shows delete instead; e.g. with selectedUser null, all rows show the icon and none
        // show delete. Outside edit mode both are hidden.
        holder.binding.ivReadyRemove.visibility = if(isEditMode && !isSameUser(user, selectedUser)) View.VISIBLE else View.GONE
        holder.binding.tvDelete.visibility = if(isEditMode && isSameUser(user, selectedUser)) View.VISIBLE else View.GONE
    }

    private fun bindClientList(holder: ViewHolder, user: UserInfo) {
        if(hasClients(user)){
            holder.binding.rvClientList.visibility = VISIBLE
            holder.binding.rvClientList.layoutManager = LinearLayoutManager(context)
            // The listener value is captured here at bind time, so a later setListener reaches the
            // nested lists only after their rows are rebound, while row taps read the field when
            // clicked.
            holder.binding.rvClientList.adapter = ClientListAdapter(user, listener)
        }else{
            holder.binding.rvClientList.visibility = GONE
            // Clearing the adapter keeps a recycled holder from showing the previous user's
            // clients.
            holder.binding.rvClientList.adapter = null
        }
    }

    override fun getItemCount() = users.size

    @SuppressLint("NotifyDataSetChanged")
    fun setDataList(list: List<UserInfo>?) {
        users.clear()
        // A null or empty list leaves the adapter empty.
        if (list != null && list.isNotEmpty()) {
            users.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun setEditMode(editMode: Boolean) {
        isEditMode = editMode
        selectedUser = null
        notifyItemRangeChanged(0, users.size, EDIT_PAYLOAD)
    }

    private fun selectUser(user: UserInfo?) {
        selectedUser = user
        notifyItemRangeChanged(0, users.size, EDIT_PAYLOAD)
    }

    /**
     * A null client list counts as size 0, so such a user also counts as single-client.
     */
    fun hasSingleClient(user:UserInfo) = (user.userClientInfolist?.size ?: 0) <= 1

    /**
     * A null u2 never matches; when u1 has no phone number, only the clientIds are compared and
     * u2's phone number is ignored.
     */
    private fun isSameUser(u1:UserInfo, u2:UserInfo?):Boolean =
        if(u2 == null) false else if(u1.phoneNumber.isNullOrEmpty()) u1.clientId == u2.clientId else
            u1.phoneNumber == u2.phoneNumber && u1.clientId == u2.clientId

    /**
     * Compared against SingleManager.getUserInfo() on every call, using the same rule as
     * isSameUser.
     */
    private fun isCurrentUser(user:UserInfo):Boolean {
        val current = SingleManager.getUserInfo()
        return if(user.phoneNumber.isNullOrEmpty()) user.clientId == current.clientId
        else user.phoneNumber == current.phoneNumber &&
                user.clientId == current.clientId
    }

    private fun hasClients(user:UserInfo) = (user.userClientInfolist?.size ?: 0) > 0

    class ViewHolder(val binding: ItemSwitchAddAccountBinding): RecyclerView.ViewHolder(binding.root)

    class ClientListAdapter(private val user:UserInfo, private val listener: StockFilter?): RecyclerView.Adapter<ClientListAdapter.ClientViewHolder>() {

        /**
         * Read once when the nested adapter is built; a null list shows no rows.
         */
        private val clients: List<LoginResponse.Client>? = user.userClientInfolist

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ClientViewHolder {
            val binding = ItemSwitchClientBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return ClientViewHolder(binding)
        }

        override fun getItemCount() = clients?.size ?: 0

        override fun onBindViewHolder(holder: ClientViewHolder, position: Int) {
            clients?.let {
                val item = it[position]
                // Matches on this item's clientId rather than the user's own clientId, so only the
                // logged-in client within the account is marked.
                val isCurrentClient = isCurrentClient(user, item)

                holder.binding.tvClientId.text = item.clientId
                holder.binding.tvClientName.text = item.clientName
                holder.binding.ivCheck.visibility = if(isCurrentClient) VISIBLE else GONE

                holder.binding.root.background = if(isCurrentClient)
                    ResourceUtils.getDrawable(R.drawable.bg_item_current_login_user_8corners) else null

                holder.binding.root.setOnClickListener {
                    // Recomputed when clicked rather than reusing the bind-time value, so it
                    // reflects the login state at that moment.
                    listener?.onAccountSelected(user, item, isCurrentClient(user, item))
                }
            }
        }

        private fun isCurrentClient(user:UserInfo, item:LoginResponse.Client):Boolean {
            val current = SingleManager.getUserInfo()
            return if(user.phoneNumber.isNullOrEmpty()) item.clientId == current.clientId else
                user.phoneNumber == current.phoneNumber && item.clientId == current.clientId
        }

        class ClientViewHolder(val binding: ItemSwitchClientBinding): RecyclerView.ViewHolder(binding.root)
    }
}
