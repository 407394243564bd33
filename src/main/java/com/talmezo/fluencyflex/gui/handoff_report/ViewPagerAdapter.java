package com.talmezo.fluencyflex.gui.handoff_report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.List;

/**
 * One page per hand-off report version, each a PDF shown in its own viewer: the original report
 * first, then its addenda.
 */
public class ViewPagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<byte[]> reports;

    public ViewPagerAdapter(Context context, List<byte[]> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public int getCount() {
        return reports.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PDFView pdfView = new PDFView(context, null);
        container.addView(pdfView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        pdfView.fromBytes(reports.get(position)).enableSwipe(true).swipeHorizontal(false).defaultPage(0).load();
        return pdfView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
