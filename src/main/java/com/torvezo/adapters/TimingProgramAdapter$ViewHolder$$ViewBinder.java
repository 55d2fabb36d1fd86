/*
 * Binds TimingProgramAdapter.ViewHolder's fields to the views of one inflated row. bind looks up
 * each required view by id, casts it to the field's type and assigns it to the holder. unbind
 * clears those same fields. ViewHolder's constructor reaches bind through ButterKnife.bind, so the
 * fields are set before getView writes any text.
 */
package com.torvezo.adapters;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.torvezo.remoteprojectmanagement.R;

/**
 * T is bounded by ViewHolder so that bind and unbind can write its package-private fields
 * directly.
 */
public class TimingProgramAdapter$ViewHolder$$ViewBinder<T extends TimingProgramAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lblRealPercent, "field 'lblRealPercent'");
    target.lblRealPercent = finder.castView(view, R.id.lblRealPercent, "field 'lblRealPercent'");
    view = finder.findRequiredView(source, R.id.lblPercent, "field 'lblPercent'");
    target.lblPercent = finder.castView(view, R.id.lblPercent, "field 'lblPercent'");
    view = finder.findRequiredView(source, R.id.lblRealFinishDate, "field 'lblRealFinishDate'");
    target.lblRealFinishDate = finder.castView(view, R.id.lblRealFinishDate, "field 'lblRealFinishDate'");
    view = finder.findRequiredView(source, R.id.lblRealStartDate, "field 'lblRealStartDate'");
    target.lblRealStartDate = finder.castView(view, R.id.lblRealStartDate, "field 'lblRealStartDate'");
    view = finder.findRequiredView(source, R.id.lblDuration, "field 'lblDuration'");
    target.lblDuration = finder.castView(view, R.id.lblDuration, "field 'lblDuration'");
    view = finder.findRequiredView(source, R.id.lblFinishDate, "field 'lblFinishDate'");
    target.lblFinishDate = finder.castView(view, R.id.lblFinishDate, "field 'lblFinishDate'");
    view = finder.findRequiredView(source, R.id.lblStartDate, "field 'lblStartDate'");
    target.lblStartDate = finder.castView(view, R.id.lblStartDate, "field 'lblStartDate'");
    view = finder.findRequiredView(source, R.id.lblActDesc, "field 'lblActDesc'");
    target.lblActDesc = finder.castView(view, R.id.lblActDesc, "field 'lblActDesc'");
    view = finder.findRequiredView(source, R.id.lblActNo, "field 'lblActNo'");
    target.lblActNo = finder.castView(view, R.id.lblActNo, "field 'lblActNo'");
    view = finder.findRequiredView(source, R.id.lnrWBSs, "field 'lnrWBSs'");
    target.lnrWBSs = finder.castView(view, R.id.lnrWBSs, "field 'lnrWBSs'");
  }

  /**
   * Sets to null all ten fields that bind assigned, so the holder drops its references to the
   * row's views.
   */
  @Override
  public void unbind(T target) {
    target.lblRealPercent = null;
    target.lblPercent = null;
    target.lblRealFinishDate = null;
    target.lblRealStartDate = null;
    target.lblDuration = null;
    target.lblFinishDate = null;
    target.lblStartDate = null;
    target.lblActDesc = null;
    target.lblActNo = null;
    target.lnrWBSs = null;
  }
}
