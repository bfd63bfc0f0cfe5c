/*
 * Shows a list of tags as colored chips in a flow layout and reports which positions are selected
 * when the user commits. TagFlowLayout holds the selection. On each tag click, the dialog re-reads
 * that set and syncs every chip's checked state and tick icon to it. setMaxSelect passes a
 * selection cap to the layout, setTitleAndTips fills the header, and the commit button hands the
 * selected position set to TagSelectListener without closing the dialog.
 */
package com.syrevan.xianka.util.Dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrevan.xianka.R;
import com.syrevan.xianka.bean.TagSelect;
import com.syrevan.xianka.common.base.BaseDialog;
import com.syrevan.xianka.util.AppUtils;
import com.syrevan.xianka.wdiget.FlowLayout.FlowLayout;
import com.syrevan.xianka.wdiget.FlowLayout.TagAdapter;
import com.syrevan.xianka.wdiget.FlowLayout.TagFlowLayout;

import java.util.List;
import java.util.Set;

/**
 * 标签选择dialog
 */
public class TagSelectDialog extends BaseDialog implements View.OnClickListener{

    private View rootView;
    private TextView titleText;
    private TextView tipsText;
    private TagFlowLayout tagLayout;
    private TextView commitText;

    /**
     * Adapter data. The positions in the committed set index into this list.
     */
    private List<TagSelect> tags;

    /**
     * Mirrors the value passed to tagLayout in setMaxSelect; it is -1 before that call.
     */
    private int maxSelect = -1;

    private TagSelectListener listener;




    public interface TagSelectListener {
        void onCommit(Set<Integer> tagsSelected);
    }


    public TagSelectDialog(Context context, float widthScale, int gravity, List<TagSelect> tags) {
        super(context, widthScale, gravity);
        this.tags = tags;
        initView(context);
    }

    private void initView(Context context) {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_tag_select, null);
        setContentView(rootView);
        titleText = rootView.findViewById(R.id.tv_title);
        tipsText = rootView.findViewById(R.id.tv_tips);
        tagLayout = rootView.findViewById(R.id.tag);
        commitText = rootView.findViewById(R.id.tv_commit);
        commitText.setOnClickListener(this);

        // The adapter is built once, from the list given to the constructor, and creates one chip
        // view per tag.
        tagLayout.setAdapter(new TagAdapter<TagSelect>(tags) {
            @Override
            public View getView(FlowLayout parent, int position, TagSelect tagSelect) {
                return createView(parent, position, tagSelect);
            }

            public View createView(FlowLayout parent, int position, TagSelect t) {
                // Inflates against tagLayout with attachToRoot false. The layout params then come
                // from the flow layout, while the adapter returns the view for the layout to add.
                View convertView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_flow_label_select, tagLayout, false);
                CheckedTextView textView = convertView.findViewById(R.id.tv);
                textView.setText(t.getTagStr());

                // randomColorPair(position) must return at least three hex strings without '#',
                // used as the text, border and fill colors. Color.parseColor throws
                // IllegalArgumentException on a malformed result.
                String[] colors = AppUtils.randomColorPair(position);
                String color = "#"+colors[0];
                String borderColor = "#"+colors[1];
                String bg = "#"+colors[2];

                // The cast requires the chip background to be a GradientDrawable. It is then given
                // a 2-pixel border in borderColor and a fill in bg.
                GradientDrawable myGrad = (GradientDrawable)textView.getBackground();
                myGrad.setStroke(2, Color.parseColor(borderColor));
                myGrad.setColor(Color.parseColor(bg));
                textView.setTextColor(Color.parseColor(color));
                return convertView;
            }
        });
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                //更新UI
                Set<Integer> selected = tagLayout.getSelectedList();
                // Walks every child and checks those whose index is in the selected set, which
                // relies on child index matching adapter position. For example, the selection {0,
                // 2} checks the first and third chips, shows their iv_select icons and hides the
                // rest.
                for (int i = 0; i < parent.getChildCount(); i++) {
                    View child = parent.getChildAt(i);
                    CheckedTextView textView = child.findViewById(R.id.tv);
                    textView.setChecked(selected.contains(i));
                    ImageView imageView = child.findViewById(R.id.iv_select);
                    if (textView.isChecked()) {
                        imageView.setVisibility(View.VISIBLE);
                    } else {
                        imageView.setVisibility(View.GONE);
                    }
                }

                return false;
            }
        });
    }



    /**
     * 设置标题和提示
     */
    public void setTitleAndTips(String title, String tips) {
        titleText.setText(title);
        // Empty tips hide the tips line; otherwise the line is shown with the text.
        if (AppUtils.isEmptyString(tips)) {
            tipsText.setVisibility(View.GONE);
        } else {
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(tips);
        }
    }

    /**
     * 设置可选的最大值
     */
    public void setMaxSelect(int max){
        this.maxSelect = max;
        // The flow layout owns the selection, so the cap is passed to it.
        tagLayout.setMaxSelectCount(max);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_commit:
                if (listener != null) {
                    // The set comes straight from the layout. The dialog stays open, so the
                    // listener must dismiss it if needed.
                    Set<Integer> tagsSet = tagLayout.getSelectedList();
                    listener.onCommit(tagsSet);
                }
                break;
            default:
                break;
        }
    }

    public void setListener(TagSelectListener listener) {
        this.listener = listener;
    }
}
