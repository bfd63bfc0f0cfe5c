/*
 * Shows a skill detail list in a RecyclerView: one header row followed by one image card per URL
 * in urls. Position 0 is always the header; every later position maps to urls at position minus
 * one. Binding the header sets up three things: a horizontal paging list of images driven by a new
 * SkillDynamicAdapter, a flow of evaluation tags coloured through AppUtils.randomColorPair, and a
 * link that opens EvaluateListActivity. Image cards only load an image into the avatar view with
 * rounded-corner options set up in the constructor.
 */
package com.syrevan.xianka.ui.person.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.response.SkillResponse;
import com.syrevan.xianka.ui.person.EvaluateListActivity;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.util.DensityUtil;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class SkillAdapter extends RecyclerView.Adapter {

    private Context context;
    private SkillResponse skillResponse;
    private final RequestOptions options;

    /**
     * Image URLs for the cards; its size sets the item count, and card position p reads element
     * p-1.
     */
    private List<String> urls;

    public SkillAdapter(Context context, SkillResponse skillResponse,List<String> urls) {
        this.context = context;
        this.skillResponse = skillResponse;
        this.urls = urls;
        // 10 px rounded corners, a 300x300 target size, and the default avatar as placeholder and
        // error image.
        options = RequestOptions.bitmapTransform(new RoundedCorners(10));
        options.override(300, 300);
        options.error(R.drawable.user_default);
        options.placeholder(R.drawable.user_default);
    }

    /**
     * Only type 1 gives the header; any other type inflates the same recommendation card layout
     * PersonSkillAdapter uses.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if(viewType == 1){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_skill_header, parent,
                    false);
            return new HeaderHolder(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_skill_recommend, parent,
                    false);
            return new ItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HeaderHolder){
            bindHeader((HeaderHolder) holder);
        }else if(holder instanceof ItemHolder){

            ItemHolder itemHolder = (ItemHolder) holder;
            FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) itemHolder.itemLayout.getLayoutParams();
            // Parity is taken on the adapter position, header included. Position 1 is odd and gets
            // a left margin; position 2 gets a right margin. So url index 0 sits on the left, and
            // each branch clears the opposite margin for recycled cards.
            if(position % 2 == 0){
                itemParams.rightMargin = DensityUtil.dpToPx(10.0F);
                itemParams.leftMargin = 0;
                itemHolder.itemLayout.setLayoutParams(itemParams);
            }else{
                itemParams.leftMargin = DensityUtil.dpToPx(10.0F);
                itemParams.rightMargin = 0;
                itemHolder.itemLayout.setLayoutParams(itemParams);
            }

            // Subtracts the header row; position 1 shows urls.get(0).
            bindImage(itemHolder,urls.get(position-1));
        }
    }

    /**
     * Rebuilds the whole header on every bind: a new layout manager, snap helper, adapter and tag
     * adapter are created each time.
     */
    private void bindHeader(HeaderHolder header){
        LinearLayoutManager manager = new LinearLayoutManager(context,LinearLayoutManager.HORIZONTAL,false);
        header.dynamicList.setLayoutManager(manager);
        PagerSnapHelper helper = new PagerSnapHelper();
        // PagerSnapHelper.attachToRecyclerView throws IllegalStateException if the list already
        // has an OnFlingListener. A rebound header would still have one from the previous attach,
        // so it is cleared first.
        header.dynamicList.setOnFlingListener(null);
        helper.attachToRecyclerView(header.dynamicList);
        
        // The paging list shows a fixed list of five image URLs built here, not data from
        // skillResponse.
        List<String> dynamicList = new ArrayList<>();
        dynamicList.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        dynamicList.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        dynamicList.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        dynamicList.add("https://img2.woyaogexing.com/2019/09/11/d479189c399d4e98abd4c4fc6e87bebe!600x600.jpeg");
        dynamicList.add("https://img2.woyaogexing.com/2019/09/11/580764abd6634020963db61a5445371b!600x600.jpeg");
        // A new SkillDynamicAdapter replaces any previous one, so scroll position in the paging
        // list resets on each header bind.
        SkillDynamicAdapter skillDynamicAdapter = new SkillDynamicAdapter(context,dynamicList);
        header.dynamicList.setAdapter(skillDynamicAdapter);
        
        List<String> tags = new ArrayList<>();
        // Counts from 1 to 9, giving nine tags suffixed 1 through 9.
        for(int i = 1; i < 10;i++){
            tags.add("搜图达人 " + i);
        }

        header.evaluateTags.setAdapter(new TagAdapter<String>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                return buildView(parent, position, s);
            }
            // Inflates one tag label without attaching it, so that TagFlowLayout can add it. The
            // label's shape background is then recoloured with the colour set picked for this
            // position.
            public View buildView(FlowLayout parent, int position,String s){

                TextView tv = (TextView) LayoutInflater.from(context)
                        .inflate(R.layout.item_flow_label, header.evaluateTags, false);
                tv.setText(s);

                // The three strings are hex colours without a leading '#': index 0 is the text
                // colour, 1 the border and 2 the fill. Color.parseColor throws
                // IllegalArgumentException if one is malformed.
                String[] colors = AppUtils.randomColorPair(position);
                String textColor = "#"+colors[0];
                String borderColor = "#"+colors[1];
                String backColor = "#"+colors[2];

                // The cast requires item_flow_label's background to be a shape (GradientDrawable).
                // The stroke width of 2 is in pixels.
                GradientDrawable backgroundDrawable = (GradientDrawable) tv.getBackground();
                backgroundDrawable.setStroke(2,Color.parseColor(borderColor));
                backgroundDrawable.setColor(Color.parseColor(backColor));
                tv.setTextColor(Color.parseColor(textColor));

                return tv;
            }
        });
        // Opens the evaluation list with a plain Intent and no extras.
        header.evaluateMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, EvaluateListActivity.class);
                context.startActivity(intent);
            }
        });
    }

    /**
     * Only the avatar image is loaded; nickname, skill, price and score in the card keep their
     * layout defaults.
     */
    private void bindImage(ItemHolder itemHolder,String url){
        Glide.with(context).load(url)
                .apply(options).into(itemHolder.avatar);
    }

    /**
     * One header plus one card per URL, so an empty urls list still shows the header.
     */
    @Override
    public int getItemCount() {
        return 1+urls.size();
    }

    @Override
    public int getItemViewType(int position) {
        if(position == 0){
            return 1;// 头部
        }
        return 2;
    }

    /**
     * Only dynamicList, evaluateTags and evaluateMore are used by bindHeader; the other views keep
     * their layout contents.
     */
    class HeaderHolder extends RecyclerView.ViewHolder{

        private TextView totalNum;
        private TextView introduce;
        private TextView skillDesc;

        private TextView dynamicTitle;
        private TextView dynamicMore;
        private RecyclerView dynamicList;

        private TextView evaluateTitle;
        private TextView evaluateMore;
        private TagFlowLayout evaluateTags;
        private ImageView evaluateAvatar;
        private TextView evaluateName;
        private RatingBar evaluateRating;
        private TextView evaluateTime;
        private TextView evaluateContent;
        private TextView evaluateLabel;

        public HeaderHolder(View itemView) {
            super(itemView);
            totalNum = itemView.findViewById(R.id.tv_total_num);
            introduce = itemView.findViewById(R.id.tv_introduce);
            skillDesc = itemView.findViewById(R.id.tv_skill_des);
            dynamicTitle = itemView.findViewById(R.id.tv_dynamic_title);
            dynamicMore = itemView.findViewById(R.id.tv_dynamic_more);
            dynamicList = itemView.findViewById(R.id.recycler_dynamic);
            
            evaluateTitle = itemView.findViewById(R.id.tv_evaluate_title);
            evaluateMore = itemView.findViewById(R.id.tv_evaluate_more);
            evaluateTags = itemView.findViewById(R.id.evaluate_tag);
            evaluateAvatar = itemView.findViewById(R.id.iv_evaluate_header);
            evaluateName = itemView.findViewById(R.id.iv_evaluate_name);
            evaluateRating = itemView.findViewById(R.id.evaluate_rating);
            evaluateTime = itemView.findViewById(R.id.tv_evaluate_time);
            evaluateContent = itemView.findViewById(R.id.tv_evaluate_content);
            evaluateLabel = itemView.findViewById(R.id.tv_evaluate_label);
        }
    }

    /**
     * Mirrors PersonSkillAdapter's RecommendHolder over the same layout. itemLayout must have
     * FrameLayout.LayoutParams for the margin cast in onBindViewHolder.
     */
    class ItemHolder extends RecyclerView.ViewHolder{

        private LinearLayout itemLayout;
        private ImageView avatar;
        private TextView nickname;
        private FrameLayout skillButton;
        private TextView gameName;
        private TextView price;
        private TextView score;

        public ItemHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.ll_item);
            avatar = itemView.findViewById(R.id.iv_header);
            nickname = itemView.findViewById(R.id.tv_name);
            skillButton = itemView.findViewById(R.id.fl_skill);
            gameName = itemView.findViewById(R.id.tv_skill);
            price = itemView.findViewById(R.id.tv_price);
            score = itemView.findViewById(R.id.tv_score);
        }
    }
}
