/*
 * Section header row that shows a Category's name. Every constructor funnels into an empty init,
 * and the title TextView is looked up only once inflation has finished.
 */
package com.briterio.explore.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import co.selrania.android.collections.bindable.view.IBindableView;

import com.briterio.explore.R;
import com.briterio.pois.model.database.entity.Category;

public class CategorySectionHeaderView extends FrameLayout implements IBindableView<Category> {

    private TextView mTxtHeader;

    public CategorySectionHeaderView(@NonNull Context context) {
        super(context);
        init(context, null);
    }

    public CategorySectionHeaderView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CategorySectionHeaderView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CategorySectionHeaderView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children declared in XML exist only after inflation completes, so the lookup happens
        // here; a view built in code without a txt_title child leaves mTxtHeader null.
        mTxtHeader = ButterKnife.findById(this, R.id.txt_title);
    }

    @Override
    public void bind(@NonNull Category category) {
        // Depends on onFinishInflate having already found the title view; otherwise mTxtHeader is
        // null here.
        mTxtHeader.setText(category.name);
    }


    private void init(@NonNull Context context, @Nullable AttributeSet attrs) {
    }
}
