/*
 * Builds the home screen menu grid from BaseModel entries. Each entry has a "name" shown as text
 * and an integer "code" that chooses both the row's icon and the screen a tap opens.
 * onBindViewHolder maps codes 0 to 5 to six target activities. Navigation goes through
 * openActivity, except for code 4, which adds a "type" extra of "1" before starting
 * AdminListActivity. The Context from the constructor is used both to inflate rows and to start
 * activities.
 */
package net.quamebex.androidscnh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.quamebex.androidscnh.R;
import net.quamebex.androidscnh.activity.contact.ContactGroupActivity;
import net.quamebex.androidscnh.activity.event.EventListActivity;
import net.quamebex.androidscnh.activity.fivejob.FivejobListActivity;
import net.quamebex.androidscnh.activity.knowledge.AdminListActivity;
import net.quamebex.androidscnh.activity.patrol.PatrolActivity;
import net.quamebex.androidscnh.activity.punish.PunishListActivity;
import net.norbenix.util.BaseModel;

//1、声明Adapter并且实现RecyclerView.Adapter
public class HomeMenuAdapter extends RecyclerView.Adapter<HomeMenuAdapter.ViewHolder>{
    /**
     * Every entry must provide "name" and "code". The list is kept as given, and its size is the
     * item count.
     */
    private List<BaseModel> menus;
    private Context context;
    private LayoutInflater mInflater;

    //2、定义ViewHolder，并且实现RecyclerView.ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView mImg;
        LinearLayout ll;
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            mImg = (ImageView)view.findViewById(R.id.iv);
            ll = (LinearLayout) view.findViewById(R.id.ll);
            tv_name = (TextView) view.findViewById(R.id.tv);

        }
    }

    public HomeMenuAdapter(Context context,List<BaseModel> menus){
        this.context = context;
        this.menus = menus;
        mInflater = LayoutInflater.from(context);
    }

    //3、创建ViewHolder
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int pos) {
        // The parent supplies the layout params, but attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = mInflater.inflate(R.layout.gv_home_menu,parent,false);
        return new ViewHolder(view);
    }

    //    4、绑定数据
    @Override
    public void onBindViewHolder(ViewHolder holder, int pos) {
        holder.tv_name.setText(menus.get(pos).getStr("name"));
        // The code, not the position, picks the icon and the destination, so the menu's order
        // follows the list's order. Example: an entry with code 3 shows zhcg_icon7 and opens
        // EventListActivity. For any code outside 0 to 5 no case runs, and the row keeps whatever
        // icon and listener its view already had.
        switch(menus.get(pos).getInt("code")){
            case 0:holder.mImg.setBackgroundResource(R.drawable.zhcg_icon1);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(PatrolActivity.class);
                }
            });
            break;
            case 1: holder.mImg.setBackgroundResource(R.drawable.zhcg_icon2);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(PunishListActivity.class);
                }
            });
            break;
            case 2: holder.mImg.setBackgroundResource(R.drawable.zhcg_icon3);
                holder.ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openActivity(FivejobListActivity.class);
                    }
                });
            break;
            case 3: holder.mImg.setBackgroundResource(R.drawable.zhcg_icon7);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(EventListActivity.class);
                }
            });
            break;
            case 4: holder.mImg.setBackgroundResource(R.drawable.zhcg_icon4);
                holder.ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the other cases, this one builds its own Intent so it can add the
                        // "type" extra with the string value "1".
                        Intent intent = new Intent(context,AdminListActivity.class);
                        intent.putExtra("type","1");
                        context.startActivity(intent);
                    }
                });
            break;
            case 5: holder.mImg.setBackgroundResource(R.drawable.zhcg_icon5);
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openActivity(ContactGroupActivity.class);
                }
            });
            break;
        }

    }

    /**
     * Starts pClass with an explicit Intent that carries no extras. The adapter's Context should
     * be an Activity, because FLAG_ACTIVITY_NEW_TASK is not set here.
     */
    protected void openActivity(Class<?> pClass) {
        Intent intent = new Intent();
        intent.setClass(context, pClass);
        context.startActivity(intent);
    }

    //    5、返回菜单的数量
    @Override
    public int getItemCount() {
        return menus.size();
    }
}
