/*
 * Theme picker. A three-column grid shows one coloured tile per mColors row and marks the tile
 * whose id matches SkinManager's current theme id. Tapping a tile applies that theme through
 * SkinManager, stores the tile's position as the selection and redraws every tile so the check
 * mark moves.
 */
package com.galnetra.callrecorder.activitys;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.skin.load.SkinManager;

public class SkinsActivity extends MoreActivity implements View.OnClickListener {
	/**
	 * Starts as the theme id SkinManager reports, then holds the tapped position; it is compared
	 * with the first column of mColors.
	 */
	private int mSelectedId;
	private SkinAdapter mAdapter;

	/**
	 * Each row is {theme id, colour resource}. The ids equal the row positions 0 to 17, which is
	 * why a tapped position can stand in for a theme id.
	 */
	private int[][] mColors={
			{0,R.color.m_light_blue},
			{1,R.color.red_500},
			{2,R.color.pink_500},
			{3,R.color.purple_500},
			{4,R.color.deep_purple_500},
			{5,R.color.indigo_500},
			{6,R.color.blue_500},
			{7,R.color.cyan_500},
			{8,R.color.teal_500},
			{9,R.color.green_500},
			{10,R.color.light_green_500},
			{11,R.color.lime_500},
			{12,R.color.yellow_500},
			{13,R.color.amber_500},
			{14,R.color.orange_500},
			{15,R.color.deep_orange_500},
			{16,R.color.brown_500},
			{17,R.color.blue_grey_500}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skins);
		init();
	}

	private void init() {
		setTitle(getString(R.string.skin));
		mSelectedId=SkinManager.getInstance().getThemeId();
		findViewById(R.id.btn_back).setOnClickListener(this);
		RecyclerView gridView= (RecyclerView) findViewById(R.id.rv_skin);
		mAdapter = new SkinAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setLayoutManager(new GridLayoutManager(this,3));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_back:
				finish();
				break;
		}
	}

	@Override
	protected void onScrollRight() {
    super.onScrollRight();
    finish();
	}

	private class ViewHolder extends RecyclerView.ViewHolder{
		private View bgView;
		private ImageView mSelectedIcon;
		public ViewHolder(View itemView) {
			super(itemView);
			bgView= itemView.findViewById(R.id.v_bg);
			mSelectedIcon= (ImageView) itemView.findViewById(R.id.iv_selected);
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int position=getLayoutPosition();
					mSelectedId=position;
					// Position 0 restores the default theme instead of calling changeTheme. Any
					// other position passes its id; for example, the third tile (position 2) calls
					// changeTheme(2).
					if(position==0){
						SkinManager.getInstance().restoreDefaultTheme();
					}else{
						SkinManager.getInstance().changeTheme(mColors[position][0]);
					}
					// A full refresh is needed because both the old and the new tile change their
					// check mark.
					mAdapter.notifyDataSetChanged();
				}
			});
		}
	}
	private class SkinAdapter extends RecyclerView.Adapter<ViewHolder> {
		@Override
		public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=	LayoutInflater.from(mContext).inflate(R.layout.layout_item_skin,null);
			return new ViewHolder(view);
		}

		@Override
		public void onBindViewHolder(ViewHolder holder, int position) {
			holder.bgView.setBackgroundResource(mColors[position][1]);
			holder.mSelectedIcon.setVisibility(mColors[position][0]==mSelectedId?View.VISIBLE:View.GONE);
		}

		@Override
		public int getItemCount() {
			// With 18 entries, the three-column grid holds six rows.
			return mColors.length;
		}
	}
}
