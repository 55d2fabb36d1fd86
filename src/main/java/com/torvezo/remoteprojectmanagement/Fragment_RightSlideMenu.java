/*
 * Builds a settings side menu as a fragment: a list of seven expandable rows, each opening a panel
 * in a ViewAnimator for project choice, app update, password change, text size, server connection
 * method, image quality and sign-out. The project choices come from the fragment arguments set by
 * newInstance and are shown by an inner adapter nested inside the first row. A static method
 * reconciles the local project tables with the server's project list. Fields of the fragment are
 * shared between row listeners and web-service callbacks: the typed passwords, the found update's
 * version, address and description, and the flag the install button checks. onCreateView must run
 * before any row is bound, because it sets context, textSize, wsHelper and the animations the
 * adapters use.
 */
package com.torvezo.remoteprojectmanagement;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.torvezo.models.ProjectItem;

import java.io.File;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Hashtable;

import tools.hadi.HttpDownloader;
import tools.hadi.MessageBox;
import tools.hadi.PersianReshape;
import tools.hadi.RunnableOnCompletion;
import tools.hadi.SharedPrefrencesHelper;
import tools.hadi.ValueKeeper;
import tools.hadi.WebServiceHelper;

/**
 * Registers itself as the AnimationListener of both slide animations created in onCreateView.
 */
public class Fragment_RightSlideMenu extends Fragment implements Animation.AnimationListener
{
	/**
	 * Read once in onCreateView and applied to most labels; the text-size seek bar in row 3 writes
	 * a new size to preferences without changing this field, so rows already built keep the size
	 * read at creation.
	 */
	int textSize;
	/**
	 * Row titles of the settings list; the array length sets the row count, and the order fixes
	 * which switch case in getView builds each row and which ViewAnimator child is shown for it.
	 */
	String[] arItems;
	Context context;
	private RadioButton mSelectedRB;
	/**
	 * Puts the project list into the argument bundle under "ArProjects"; LstPackageAdapter reads
	 * it back from getArguments on every call, so the list has to stay there for as long as the
	 * menu is shown. The bundle capacity of 1 matches the single entry.
	 */
	public static final Fragment_RightSlideMenu newInstance(ArrayList<ProjectItem> arProjects)
	{
		Fragment_RightSlideMenu f = new Fragment_RightSlideMenu();
		Bundle bdl = new Bundle(1);
		bdl.putSerializable("ArProjects", arProjects);
		f.setArguments(bdl);
		return f;
	}

	/**
	 * slide_down is played when a row's panel opens, slide_up when it closes.
	 */
	Animation slide_down;
	Animation slide_up;
	/**
	 * Static, so it is shared across instances; it is replaced each time row 0 is bound and then
	 * refers to the newest project adapter.
	 */
	public static LstPackageAdapter lstPackageAdapter;

	/**
	 * Sets up the shared state the adapters depend on, then inflates the settings layout and
	 * attaches the settings adapter to its list.
	 */
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		context = getActivity();
		textSize = ValueKeeper.GetAppTextSize(context);
		// Starts false so the install button does nothing until an update check in this view finds
		// a newer version.
		StopRun = false;
		wsHelper = new WebServiceHelper(getActivity());
		// The order here must match the switch cases in LstSettingAdapter.getView and the children
		// of the ViewAnimator in the row layout.
		arItems = new String[] { (getString(R.string.ChoiceProjectName)), (getString(R.string.UpdateApp)), (getString(R.string.ChangePassword)), (getString(R.string.TypeFaceSize)), (getString(R.string.ConnectToServerMethod)), (getString(R.string.image_quality_selector)), (getString(R.string.account)) };
		slide_down = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
		slide_up = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
		// Both animations report to this fragment's AnimationListener methods.
		slide_down.setAnimationListener(this);
		slide_up.setAnimationListener(this);
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.fragment_setting, container, false);
		final ListView lstItem = (ListView) v.findViewById(R.id.lst_Fragment_Setting);
		final LstSettingAdapter settingAdapter = new LstSettingAdapter();
		lstItem.setAdapter(settingAdapter);
		return v;
	}

	int listViewHeight = 0;

	/**
	 * Asks the server for the company's project list, deletes every locally stored project that is
	 * no longer listed together with its activities and levels, then collects the server projects
	 * not stored locally. If there are any, DialogActivity_Login fetches their user access and
	 * levels; otherwise an up-to-date message is shown. UI work is posted to the activity's UI
	 * thread.
	 */
	public static void RefreshProjects(final Activity context, WebServiceHelper wsHelper)
	{
		// The names and values arrays are parallel: "CompanyID" is paired with the company ID
		// taken from ValueKeeper.
		wsHelper.SendRequest(ValueKeeper.MethodNameProjectList(), new String[] { "CompanyID" }, new Object[] { ValueKeeper.getCompanyID(context, true) }, 1, new RunnableOnCompletion()
		{
			public void run(String[] arResponse)
			{
				final ArrayList<String> lstAllProjectIDs = new ArrayList<String>();
				final Hashtable<String, String> hshProjects = new Hashtable<String, String>();
				// Each response entry is one project record; its first field after splitting on
				// ValueKeeper.Sp2 is the project ID. The full record is kept by ID so new projects
				// can be passed on unchanged.
				for (String prj : arResponse)
				{
					String[] ar = ValueKeeper.Split(prj, ValueKeeper.Sp2);

					// A record whose ID repeats is added twice to the list, while the table keeps
					// only the last record for that ID.
					lstAllProjectIDs.add(ar[0]);
					hshProjects.put(ar[0], prj);
				}

				Cursor cr = ValueKeeper.GetDBHelper().ReadfromDB(ValueKeeper.getNameTblProjects(), "");
				ArrayList<String> lstCurrentProjectIDs = new ArrayList<String>();

				for (int i = 0; i < cr.getCount(); i++)
				{
					cr.moveToPosition(i);
					// The ID is read as an int and turned into a string so it can be compared with
					// the string IDs from the server.
					String p_ID = cr.getInt(cr.getColumnIndex("P_ID")) + "";
					// Example: server IDs 5 and 7, local IDs 3 and 5. ID 3 is not on the server
					// and is deleted; 5 goes to the current list; later 7 becomes the only new
					// project.
					if (!lstAllProjectIDs.contains(p_ID))
					{
						// Rows for activities and levels of the project are deleted before the
						// project row itself.
						ValueKeeper.GetDBHelper().DeleteFromDB("tblActivities", "P_ID = " + p_ID);
						ValueKeeper.GetDBHelper().DeleteFromDB("tblLevels", "P_ID = " + p_ID);
						ValueKeeper.GetDBHelper().DeleteFromDB(ValueKeeper.getNameTblProjects(), "P_ID = " + p_ID);
					}
					else
						lstCurrentProjectIDs.add(p_ID);
				}
				// The cursor is closed only after the loop has finished reading and deleting.
				cr.close();

				final ArrayList<String> lstNewProjectIDs = new ArrayList<String>();
				final ArrayList<String> lstNewProjects = new ArrayList<String>();
				// New projects keep the order in which the server listed them, and each ID's
				// record is looked up from the table built above.
				for (String p_id : lstAllProjectIDs)
					if (!lstCurrentProjectIDs.contains(p_id))
					{
						lstNewProjectIDs.add(p_id);
						lstNewProjects.add(hshProjects.get(p_id));
					}

				// The decision and any dialog run on the UI thread of the passed activity.
				context.runOnUiThread(new Runnable()
				{
					public void run()
					{
						if (lstNewProjectIDs.size() > 0)
						{
							// The helper object is filled field by field before its methods are
							// called: the refresh flag, context, the static project array and a
							// fresh WebServiceHelper must be set before UpdateUserAcccess and
							// GetLevels use them.
							DialogActivity_Login act = new DialogActivity_Login();
							act.isRefreshProjects = true;

							act.context = context;
							// The array is sized exactly to the list so toArray fills it instead
							// of allocating another one.
							DialogActivity_Login.arProjects = new String[lstNewProjects.size()];
							DialogActivity_Login.arProjects = lstNewProjects.toArray(DialogActivity_Login.arProjects);
							act.wsHelper = new WebServiceHelper(context);
							act.UpdateUserAcccess();
							// Levels are requested only for the new project IDs, using the helper
							// passed into this method.
							act.GetLevels(lstNewProjectIDs, wsHelper);
						}
						else
							MessageBox.Show(context, R.string.system_msg, R.string.data_is_up_to_date, null, MessageBox.MessageBoxIcon.OK);
					}
				});
			}
		});
	}

	/**
	 * One row per entry of arItems; getItem returns the position itself and getItemId is 0 for
	 * every row.
	 */
	public class LstSettingAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return arItems.length;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		/**
		 * Fetched from the activity on the first getView call and reused afterwards.
		 */
		LayoutInflater inflater;
		View sv = null;

		/**
		 * Reuses the row view and its cached holder when one is passed in, then rebinds the title,
		 * icon, colour, panel content and all listeners for this position every time, so a
		 * recycled row always carries listeners for its current position.
		 */
		@Override
		public View getView(final int position, View convertview, ViewGroup parent)
		{
			final ViewHolderSettingAdapter holder;
			if (convertview == null)
			{
				// A single item layout contains every panel, so the holder caches the child views
				// of all seven panels even though each row uses only one of them.
				holder = new ViewHolderSettingAdapter();
				if (inflater == null)
					inflater = getActivity().getLayoutInflater();

				// Inflated without a parent; the ListView supplies the layout parameters when it
				// adds the row.
				convertview = inflater.inflate(R.layout.settings_slide_menu_item, null);

				holder.rlItem = (RelativeLayout) convertview.findViewById(R.id.rl_Adapter_Slider_menu_Setting);

				holder.vFlipItem = (ViewAnimator) convertview.findViewById(R.id.vFlip_Adaptrer_SliderMenu_Setting);
				holder.lblItemName = (TextView) convertview.findViewById(R.id.lbl_Adapter_Slider_menu_Setting);
				holder.imgvItemImage = (ImageView) convertview.findViewById(R.id.imgv_Adapter_Slider_menu_DropDown);
				holder.imgvItemIcon = (ImageView) convertview.findViewById(R.id.imgv_Adapter_Slider_menu_ItemIcon);
				holder.lstProject = (ListView) convertview.findViewById(R.id.lst_SliderMenu_Setting_ProjectName);
				holder.lblCurrentVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_CurrentVersion);
				holder.lblNumberCurrentVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_SizeCurrentVersion);
				holder.lblVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_version);
				holder.lblNumberVersion = (TextView) convertview.findViewById(R.id.lbl_Sliding_number_version);
				holder.lblVolume = (TextView) convertview.findViewById(R.id.lbl_Sliding_ubdate_volume);
				holder.lblVolumeSize = (TextView) convertview.findViewById(R.id.lbl_Sliding_update_volume_size);
				holder.lblComment = (TextView) convertview.findViewById(R.id.lbl_Sliding_update_comment);
				holder.btnInstall = (Button) convertview.findViewById(R.id.btn_Sliding_update_install);
				holder.lblCurrentPass = (TextView) convertview.findViewById(R.id.lbl_current_pass);
				holder.lblNewPass = (TextView) convertview.findViewById(R.id.lbl_newpass);
				holder.lblRepeatNewpass = (TextView) convertview.findViewById(R.id.lbl_RepeatNewPass);
				holder.txtCurrentPass = (EditText) convertview.findViewById(R.id.txt_cuttrnt_pass);
				holder.txtNewPass = (EditText) convertview.findViewById(R.id.txt_newpass);
				holder.txtRepeatNewpass = (EditText) convertview.findViewById(R.id.txt_RepeatNewPass);
				holder.btnChangePassOk = (Button) convertview.findViewById(R.id.btn_checkPass_ok);

				holder.btnChangePassCancel = (Button) convertview.findViewById(R.id.btn_checkpass_cancel);
				holder.lblTypeFaceSize = (TextView) convertview.findViewById(R.id.lbl_TypeFaceSize);
				holder.skBarTypeFace = (SeekBar) convertview.findViewById(R.id.skBar_TypeFaceSize);
				holder.lblContectByInternt = (TextView) convertview.findViewById(R.id.lbl_connectByInternt);
				holder.lblContectBySms = (TextView) convertview.findViewById(R.id.lbl_connectBySms);
				holder.rlConnectByInternet = (RelativeLayout) convertview.findViewById(R.id.rl_ConnectByInternet);
				holder.rlConnectBySms = (RelativeLayout) convertview.findViewById(R.id.rl_ConnectBySms);
				holder.rdBtnConnectByInternet = (RadioButton) convertview.findViewById(R.id.rdBtn_Internt);

				holder.rdBtnConnectBySms = (RadioButton) convertview.findViewById(R.id.rdBtn_Sms);
				holder.lblImageQuality = (TextView) convertview.findViewById(R.id.lblImageQuality);
				holder.lblImageSize = (TextView) convertview.findViewById(R.id.lblImageSize);
				holder.lblImageQualityPercent = (TextView) convertview.findViewById(R.id.lblImageQualityPercent);
				holder.lblImageSizePercent = (TextView) convertview.findViewById(R.id.lblImageSizePercent);

				holder.skImageQuality = (SeekBar) convertview.findViewById(R.id.skImageQuality);
				holder.skImageSize = (SeekBar) convertview.findViewById(R.id.skImageSize);

				holder.btnSignOut = (Button) convertview.findViewById(R.id.btnSignOut);

                // The holder is stored as the tag so later calls with a recycled view skip all the
                // findViewById lookups.
                convertview.setTag(holder);
			}
			else
				holder = (ViewHolderSettingAdapter) convertview.getTag();

			if (getCount() != 0)
			{
				holder.lblItemName.setTypeface(ValueKeeper.getTypeFace(context));
				holder.lblItemName.setTextSize(textSize);
				holder.lblItemName.setText(PersianReshape.reshape(arItems[position]));
				holder.imgvItemImage.setImageResource(R.drawable.icon_drop_down);
				// The flipper animates with slide_down when a child comes in and slide_up when one
				// goes out.
				holder.vFlipItem.setInAnimation(slide_down);
				holder.vFlipItem.setOutAnimation(slide_up);

				switch (position)
				{
					case 0:
						holder.rlItem.setBackgroundColor(getResources().getColor(R.color.lightgreen));
						holder.imgvItemIcon.setImageResource(R.drawable.icon_select_project);

						// A new project adapter is made each time row 0 is bound, and the static
						// field is pointed at it.
						lstPackageAdapter = new LstPackageAdapter();
						holder.lstProject.setAdapter(lstPackageAdapter);

						// Measuring with UNSPECIFIED lets the list report a natural height, which
						// the next line treats as the height of one project row.
						holder.lstProject.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

						// Example: measured height 48, three projects, divider 2 gives 48 * 3 + 3
						// * 2 = 150. A fixed height lets the nested list show all projects inside
						// the outer list row without scrolling of its own.
						int listviewHeight = (holder.lstProject.getMeasuredHeight() * lstPackageAdapter.getCount()) + (lstPackageAdapter.getCount() * holder.lstProject.getDividerHeight());
						holder.lstProject.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, listviewHeight));

						break;
					case 1:
						// Update panel: static labels are filled here; the new version, size and
						// description are filled later by the update check started from the row
						// click.
						holder.lblCurrentVersion.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblNumberCurrentVersion.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblVersion.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblNumberVersion.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblVolume.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblVolumeSize.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblComment.setTypeface(ValueKeeper.getTypeFace(context));
						holder.btnInstall.setTypeface(ValueKeeper.getTypeFace(context));

						holder.lblCurrentVersion.setText(PersianReshape.reshape(getString(R.string.currentversion)));
						holder.lblCurrentVersion.setTextSize(textSize);
						holder.lblNumberCurrentVersion.setText(PersianReshape.reshape(ValueKeeper.getAppVersion(context)));
						holder.lblNumberCurrentVersion.setTextSize(textSize);
						holder.lblVersion.setText(PersianReshape.reshape(getString(R.string.version)));
						holder.lblVersion.setTextSize(textSize);
						holder.lblVolume.setText(PersianReshape.reshape(getString(R.string.volume)));
						holder.lblVolume.setTextSize(textSize);

						holder.btnInstall.setText(PersianReshape.reshape(getString(R.string.install)));
						holder.lblComment.setTextSize(textSize);
						// Downloads only when StopRun is true, which the row click sets after the
						// server reports a newer version; the APK is saved in
						// ValueKeeper.ApkDirectory as apkName followed by VerName and ".apk", for
						// example apkName + "2.1.0.apk" when VerName is "2.1.0".
						holder.btnInstall.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v)
							{
								if (StopRun)
								{
									File file = new File(ValueKeeper.ApkDirectory);
									// Creates the download folder and any missing parents; an
									// existing folder is left as it is.
									file.mkdirs();
									HttpDownloader myApkDownloader = new HttpDownloader(FileAdress, context, ValueKeeper.ApkDirectory, ValueKeeper.apkName + VerName + ".apk", true, false);
									myApkDownloader.StartDownload();
								}
							}
						});
						holder.rlItem.setBackgroundColor(getResources().getColor(R.color.pink));
						holder.imgvItemIcon.setImageResource(R.drawable.icon_update);

						break;
					case 2:
						// Password panel: labels, three input fields and OK and Cancel buttons,
						// all using the app typeface and the stored text size.
						holder.lblCurrentPass.setText(PersianReshape.reshape(getActivity(), R.string.CurrentPass));
						holder.lblCurrentPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.lblCurrentPass.setTextSize(textSize);
						holder.lblNewPass.setText(PersianReshape.reshape(getActivity(), R.string.NewPass));
						holder.lblNewPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.lblNewPass.setTextSize(textSize);
						holder.lblRepeatNewpass.setText(PersianReshape.reshape(getActivity(), R.string.RepeatNewPass));
						holder.lblRepeatNewpass.setTypeface(ValueKeeper.getTypeFace(context));
						holder.lblRepeatNewpass.setTextSize(textSize);
						holder.txtCurrentPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.txtCurrentPass.setTextSize(textSize);
						// Lets the fields take focus when touched, since they sit inside a list
						// row.
						holder.txtCurrentPass.setFocusableInTouchMode(true);
						holder.txtNewPass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.txtNewPass.setTextSize(textSize);
						holder.txtNewPass.setFocusableInTouchMode(true);
						holder.txtRepeatNewpass.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.txtRepeatNewpass.setTextSize(textSize);
						holder.txtRepeatNewpass.setFocusableInTouchMode(true);
						holder.btnChangePassOk.setText(PersianReshape.reshape(getActivity(), R.string.Ok));
						holder.btnChangePassOk.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.btnChangePassCancel.setText(PersianReshape.reshape(getActivity(), R.string.Cancel));
						holder.btnChangePassCancel.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.btnChangePassOk.setOnClickListener(new View.OnClickListener()
						{
                            @SuppressLint("ShowToast")
                            @Override
							public void onClick(View view)
							{
								// The typed values are copied into fragment fields first, because
								// IsErr and the response callback read them from there.
								oldPass = holder.txtCurrentPass.getText().toString();
								newPass = holder.txtNewPass.getText().toString();
								repeatNewPass = holder.txtRepeatNewpass.getText().toString();
								if (!IsErr())
								{
									// Both old and new passwords are sent as MD5 hashes, never as
									// typed text.
									wsHelper.SendRequest(ValueKeeper.MethodNameChangePassword(), new String[] { "OldPass", "NewPass" }, new String[] { ValueKeeper.GenerateMD5Hash(oldPass), ValueKeeper.GenerateMD5Hash(newPass) }, 1, new RunnableOnCompletion()
									{
										@Override
										public void run(String[] arResponse)
										{
											// "1" means changed, "0" means the current password
											// was wrong, and "fail" and "-2" both ask the user to
											// try again; any other response shows nothing.
											if (arResponse[0].equals("1"))
											{
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.PasswordChanged), 500).show();

													}
												});
												// After a successful change the saved login is
												// cleared, the stored hash in tblUsers for the
												// current user is replaced by the new hash and
												// ValueKeeper keeps the new password. These steps
												// run on the callback's thread; only the toast is
												// posted to the UI thread.
												SharedPrefrencesHelper.setStringPref(getActivity(), "UserName", "");
												SharedPrefrencesHelper.setStringPref(getActivity(), "Password", "");
												ValueKeeper.GetDBHelperGlobal().UpdateDB("tblUsers", new String[] { "Password" }, new String[] { ValueKeeper.GenerateMD5Hash(newPass) }, "UserName ='" + ValueKeeper.getUserName(context) + "'");
												ValueKeeper.setPassword(newPass);

											}
											else if (arResponse[0].equals("0"))
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{
														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.IncorrectPassword), 500).show();

													}
												});
											else if (arResponse[0].equals("fail"))
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{

														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.Err_PlzTryAgain), 500).show();

													}
												});
											else if (arResponse[0].equals("-2"))
												getActivity().runOnUiThread(new Runnable()
												{
													@Override
													public void run()
													{

														Toast.makeText(context, PersianReshape.reshape(getActivity(), R.string.Err_PlzTryAgain), 500).show();

													}
												});
										}
									});
								}
							}

						});
						// Cancel empties all three fields and collapses the panel.
						holder.btnChangePassCancel.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								holder.txtCurrentPass.setText("");
								holder.txtNewPass.setText("");
								holder.txtRepeatNewpass.setText("");
								// The slide_up animation starts before the view is set to GONE,
								// the same order the row click uses when closing.
								holder.vFlipItem.startAnimation(slide_up);
								holder.vFlipItem.setVisibility(View.GONE);
							}
						});
						holder.rlItem.setBackgroundColor(getResources().getColor(R.color.darkYellow));
						holder.imgvItemIcon.setImageResource(R.drawable.icon_change_pass);
						break;
					case 3:
						holder.lblTypeFaceSize.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.lblTypeFaceSize.setTextSize(textSize);
						holder.lblTypeFaceSize.setText(PersianReshape.reshape(textSize + ""));
						// The bar spans 0 to 7, mapping to text sizes 17 to 24 as size = progress
						// + 17; a stored size of 20 puts the thumb at 3.
						holder.skBarTypeFace.setMax(7);
						holder.skBarTypeFace.setProgress(textSize - 17);
						holder.skBarTypeFace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
								// Each progress change is saved at once, not only when the thumb
								// is released, and the label previews the new size.
								SharedPrefrencesHelper.setIntPref(getActivity(), "TypeFaceSize", progress + 17);
								holder.lblTypeFaceSize.setText(PersianReshape.reshape((progress + 17) + ""));
								holder.lblTypeFaceSize.setTextSize(progress + 17);

							}

						});
						holder.rlItem.setBackgroundColor(getResources().getColor(R.color.gray_setting));
						holder.imgvItemIcon.setImageResource(R.drawable.icon_typeface);
						break;
					case 4:
						holder.lblContectByInternt.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.lblContectByInternt.setTextSize(textSize);
						holder.lblContectByInternt.setText(PersianReshape.reshape(getActivity(), R.string.Internet));
						holder.lblContectBySms.setTypeface(ValueKeeper.getTypeFace(getActivity()));
						holder.lblContectBySms.setTextSize(textSize);
						holder.lblContectBySms.setText(PersianReshape.reshape(getActivity(), R.string.Sms));

						// With no stored preference the default "Internet" is used; any stored
						// value other than "Internet" selects SMS.
						if (SharedPrefrencesHelper.getStringPref(getActivity(), "SendMethod", "Internet").equals("Internet"))
						{
							holder.rdBtnConnectByInternet.setChecked(true);
							holder.rdBtnConnectBySms.setChecked(false);
						}
						else
						{
							holder.rdBtnConnectBySms.setChecked(true);
							holder.rdBtnConnectByInternet.setChecked(false);
						}

						// Tapping anywhere on either option's row selects that option and saves
						// the choice, the same as checking its radio button.
						holder.rlConnectByInternet.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								holder.rdBtnConnectByInternet.setChecked(true);
								holder.rdBtnConnectBySms.setChecked(false);
								SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Internet");

							}
						});
						holder.rlConnectBySms.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								holder.rdBtnConnectBySms.setChecked(true);
								holder.rdBtnConnectByInternet.setChecked(false);

								SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Sms");

							}
						});

						// Each radio clears the other when it becomes checked; the cleared radio's
						// listener gets false and does nothing, so the two listeners do not call
						// each other in a loop.
						holder.rdBtnConnectByInternet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton view, boolean isChecked)
							{
								if (isChecked)
								{
									holder.rdBtnConnectBySms.setChecked(false);
									SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Internet");
								}
							}
						});

						holder.rdBtnConnectBySms.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
						{
							@Override
							public void onCheckedChanged(CompoundButton view, boolean isChecked)
							{
								if (isChecked)
								{
									holder.rdBtnConnectByInternet.setChecked(false);
									SharedPrefrencesHelper.setStringPref(getActivity(), "SendMethod", "Sms");
								}
							}
						});

                        holder.rlItem.setBackgroundColor(getResources().getColor(R.color.blue1));
						holder.imgvItemIcon.setImageResource(R.drawable.icon_connect_server);
						break;
					case 5:
						holder.lblImageQuality.setText(PersianReshape.reshape(getActivity(), R.string.image_quality));
						holder.lblImageQuality.setTextSize(textSize);
						holder.lblImageQuality.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						holder.lblImageSize.setText(PersianReshape.reshape(getActivity(), R.string.image_size));
						holder.lblImageSize.setTextSize(textSize);
						holder.lblImageSize.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						// Both percentages live in static fields of ValueKeeper; the seek bars
						// below change those fields in memory, and this panel does not write them
						// to preferences.
						holder.lblImageQualityPercent.setText(ValueKeeper.ImageQualityPercent + "%");
						holder.lblImageQualityPercent.setTextSize(textSize);
						holder.lblImageQualityPercent.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						holder.lblImageSizePercent.setText(ValueKeeper.ImageSizePercent + "%");
						holder.lblImageSizePercent.setTextSize(textSize);
						holder.lblImageSizePercent.setTypeface(ValueKeeper.getTypeFace(getActivity()));

						holder.skImageQuality.setProgress(ValueKeeper.ImageQualityPercent);
						holder.skImageSize.setProgress(ValueKeeper.ImageSizePercent);

						holder.skImageQuality.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
								// The value is stored as given, so its range is the bar's maximum
								// from the layout, or the SeekBar default of 100 when the layout
								// sets none.
								ValueKeeper.ImageQualityPercent = progress;
								holder.lblImageQualityPercent.setText(ValueKeeper.ImageQualityPercent + "%");

							}

						});

						holder.skImageSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
						{
							@Override
							public void onStopTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onStartTrackingTouch(SeekBar seekBar)
							{

							}

							@Override
							public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
							{
								ValueKeeper.ImageSizePercent = progress;
								holder.lblImageSizePercent.setText(ValueKeeper.ImageSizePercent + "%");

							}

						});

						holder.rlItem.setBackgroundColor(getResources().getColor(R.color.magneta));
						holder.imgvItemIcon.setImageResource(R.drawable.ic_camera_wh);
						break;

					case 6:
						holder.btnSignOut.setText(PersianReshape.reshape(context, R.string.sign_out));
						holder.btnSignOut.setTypeface(ValueKeeper.getTypeFace(context));

						// Sign-out asks for confirmation; only the Yes action clears the saved
						// user name and password, resets ValueKeeper's static values and finishes
						// the host activity.
						holder.btnSignOut.setOnClickListener(new View.OnClickListener()
						{

							@Override
							public void onClick(View v)
							{
								MessageBox.Show(context, R.string.sign_out, R.string.are_you_sure, MessageBox.MessageBoxButtons.YesNo, new Runnable()
								{

									@Override
									public void run()
									{
										SharedPrefrencesHelper.setStringPref(context, "UserName", "");
										SharedPrefrencesHelper.setStringPref(context, "Password", "");
										ValueKeeper.ResetAllStaticVariables();
										getActivity().finish();

									}
								}, null, null, MessageBox.MessageBoxIcon.Question);

							}
						});

						break;
				}
			}

			// Toggles the row's panel: when hidden it shows the ViewAnimator child whose index
			// equals the row position and slides it down, and for the update row it also starts a
			// version check; when shown it slides up and hides.
			convertview.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (holder.vFlipItem.getVisibility() == View.GONE)
					{
						if (position == 1)
						{
							// The check sends the app name; arResponse[0] holds the version name,
							// arResponse[1] either "NoData" or the APK path relative to
							// ValueKeeper.BaseServerURL, and arResponse[2] an optional
							// description.
							wsHelper.SendRequest(ValueKeeper.MethodNameCheckUpdate(), new String[] { "AppName" }, new String[] { getString(R.string.app_name) }, 1, new RunnableOnCompletion()
							{
								@Override
								public void run(String[] arResponse)
								{
									// "NoData" is compared without regard to case; in this case
									// the install button is disabled and greyed.
									if (arResponse[1].equalsIgnoreCase("NoData"))
									{
										getActivity().runOnUiThread(new Runnable()
										{

											@Override
											public void run()
											{
												Toast.makeText(context, PersianReshape.reshape(context, R.string.your_app_is_up_to_date), Toast.LENGTH_SHORT).show();
												holder.lblComment.setText(PersianReshape.reshape(context, R.string.your_app_is_up_to_date));
												holder.btnInstall.setEnabled(false);
												holder.btnInstall.setTextColor(context.getResources().getColor(R.color.lightgray));

											}
										});

									}
									else
									{
										// Versions are compared part by part as numbers
										VerName = arResponse[0];
										// Example: "2.1.3" splits into "2", "1" and "3".
										String[] arNewVersion = ValueKeeper.Split(VerName, '.');

										String[] arCurrentVersion = ValueKeeper.Split(ValueKeeper.getAppVersion(context), '.');
										if (!FragmentActivity_Main.isNewerVersion(arNewVersion, arCurrentVersion))
										{
											getActivity().runOnUiThread(new Runnable()
											{

												@Override
												public void run()
												{
													Toast.makeText(context, PersianReshape.reshape(context, R.string.your_app_is_up_to_date), Toast.LENGTH_SHORT).show();
													holder.lblComment.setText(PersianReshape.reshape(context, R.string.your_app_is_up_to_date));
													holder.btnInstall.setEnabled(false);
													holder.btnInstall.setTextColor(context.getResources().getColor(R.color.lightgray));

												}
											});
										}
										else
										{
											try
											{
												FileAdress = ValueKeeper.BaseServerURL + "/" + arResponse[1];
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
											try
											{
												// When the response has only two entries, reading
												// index 2 throws and the fallback text is used as
												// the description.
												Desc = arResponse[2];
											}
											catch (Exception e)
											{
												Desc = PersianReshape.reshape(context.getResources().getString(R.string.FindNewVerstion));
											}

											getActivity().runOnUiThread(new Runnable()
											{

												@Override
												public void run()
												{
													holder.lblNumberVersion.setText(PersianReshape.reshape(VerName));
													holder.lblNumberVersion.setTextSize(textSize);
													holder.lblComment.setText(PersianReshape.reshape(Desc));
												}
											});
											// Set after the version labels are posted, which arms
											// the install button for the address stored in
											// FileAdress.
											StopRun = true;
											// GetApkSize opens a network connection, so it runs on
											// its own thread; only the label update goes back to
											// the UI thread.
											new Thread(new Runnable()
											{
												public void run()
												{
													final double apkSize = GetApkSize(FileAdress);
													getActivity().runOnUiThread(new Runnable()
													{

														@Override
														public void run()
														{
															holder.lblVolumeSize.setText(PersianReshape.reshape(String.valueOf(apkSize)) + "Mb ");
															holder.lblVolumeSize.setTextSize(textSize);
														}
													});
												}
											}).start();

										}
									}
								}
							});
						}
						// Needs the ViewAnimator to hold one child per settings row, in the same
						// order as arItems.
						holder.vFlipItem.setDisplayedChild(position);
						holder.vFlipItem.setVisibility(View.VISIBLE);
						holder.vFlipItem.startAnimation(slide_down);
					}
					else
					{
						holder.vFlipItem.startAnimation(slide_up);
						holder.vFlipItem.setVisibility(View.GONE);
					}
				}
			});
			return convertview;
		}
	}

	/**
	 * Caches the child views of one settings row; its fields are grouped by the panel that uses
	 * them.
	 */
	public static class ViewHolderSettingAdapter
	{
		public int id;
		public RelativeLayout rlItem;
		public ViewAnimator vFlipItem;
		public TextView lblItemName;
		public ImageView imgvItemImage;
		public ImageView imgvItemIcon;
		public ListView lstProject;
		public TextView lblCurrentVersion;
		public TextView lblNumberCurrentVersion;
		public TextView lblVersion;
		public TextView lblNumberVersion;
		public TextView lblVolume;
		public TextView lblVolumeSize;
		public TextView lblComment;
		public Button btnInstall;

		// changePass
		public TextView lblCurrentPass;
		public TextView lblNewPass;
		public TextView lblRepeatNewpass;
		public EditText txtCurrentPass;
		public EditText txtNewPass;
		public EditText txtRepeatNewpass;
		public Button btnChangePassOk;
		public Button btnChangePassCancel;

		// typeFace
		public TextView lblTypeFaceSize;
		public SeekBar skBarTypeFace;

		// ConnectToServer
		public TextView lblContectByInternt;
		public RelativeLayout rlConnectByInternet;
		public RelativeLayout rlConnectBySms;
		public TextView lblContectBySms;
		public RadioButton rdBtnConnectByInternet;
		public RadioButton rdBtnConnectBySms;

		// ImageQuality
		public TextView lblImageQuality;
		public SeekBar skImageQuality;
		public TextView lblImageQualityPercent;
		public TextView lblImageSize;
		public SeekBar skImageSize;
		public TextView lblImageSizePercent;

		// SignOut
		public Button btnSignOut;
	}

	/**
	 * Lists the projects from the fragment arguments, reading them again on every call; an entry
	 * with a negative P_ID is shown as a refresh button instead of a selectable project.
	 */
	public class LstPackageAdapter extends BaseAdapter
	{
		@SuppressWarnings("unchecked")
		@Override
		public int getCount()
		{
			// A missing argument list gives zero rows.
			return getArguments().getSerializable("ArProjects") != null ? ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).size() : 0;
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		LayoutInflater inflater;
		View sv = null;

		@SuppressWarnings("unchecked")
		@Override
		public View getView(final int position, View convertview, ViewGroup parent)
		{
			// The passed convertview is not used, so every call inflates a fresh row of the layout
			// the entry needs.
			ViewHolder holder = new ViewHolder();
			View row;
			if (inflater == null)
				inflater = getActivity().getLayoutInflater();

			// A negative P_ID marks the refresh entry; such an entry uses a separate layout with a
			// single button.
			if (((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID < 0)
			{
				row = inflater.inflate(R.layout.projects_list_item_update, null);
				Button btnRefreshProjectsList = (Button) row.findViewById(R.id.btnRefreshProjects);
				btnRefreshProjectsList.setText(PersianReshape.reshape(context, R.string.update_projects_list));
				btnRefreshProjectsList.setTypeface(ValueKeeper.getTypeFace(context));
				btnRefreshProjectsList.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Runs the project reconciliation with this fragment's WebServiceHelper
						// and host activity.
						Fragment_RightSlideMenu.RefreshProjects(getActivity(), wsHelper);
					}
				});
			}
			else
			{
				row = inflater.inflate(R.layout.projects_list_item, null);
				holder.lblProjectName = (TextView) row.findViewById(R.id.lbl_adapter_project);
				holder.rdBtnSelectProject = (RadioButton) row.findViewById(R.id.rdBtn_adapter_project);
				holder.rlSelectProject = (RelativeLayout) row.findViewById(R.id.rl_adapter_project);
				row.setTag(holder);

				if (getCount() != 0)
				{
					holder.lblProjectName.setTypeface(ValueKeeper.getTypeFace(context));
					holder.lblProjectName.setTextSize(ValueKeeper.GetAppTextSize(context));
					holder.lblProjectName.setText(PersianReshape.reshape(((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_Name));
					holder.lblProjectName.setTextSize(textSize);
				}
				// The radio is checked only when the entry's P_ID equals the current project ID
				// held by ValueKeeper, so at most the current project is marked.
				holder.rdBtnSelectProject.setChecked(((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID == ValueKeeper.getProjectID(context, true));
				holder.rdBtnSelectProject.setTag(position);
				holder.lblProjectName.setTag(position);

				// Selecting a project stores it as current, refreshes the project data,
				// invalidates the list so every radio is redrawn against the new current ID, and
				// updates the subtitle; the cast needs the host to be FragmentActivity_Main.
				holder.rdBtnSelectProject.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						int p_id = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID;

						String p_name = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_Name;

						ValueKeeper.UpdateCurrentProjectInfo(context, p_id, p_name);
						ValueKeeper.RefreshAllProjectInfo(context);
						// Rebinding through the adapter clears the previously checked radio, since
						// each row computes its checked state from the current project.
						notifyDataSetInvalidated();
						((FragmentActivity_Main) getActivity()).lblSubTitleInActionBar.setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, true)));

					}
				});

				// Tapping the project name does the same as tapping its radio button.
				holder.lblProjectName.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						int p_id = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_ID;

						String p_name = ((ArrayList<ProjectItem>) getArguments().getSerializable("ArProjects")).get(position).P_Name;

						ValueKeeper.UpdateCurrentProjectInfo(context, p_id, p_name);
						ValueKeeper.RefreshAllProjectInfo(context);

						notifyDataSetInvalidated();

						((FragmentActivity_Main) getActivity()).lblSubTitleInActionBar.setText(PersianReshape.reshape(context, R.string.Project) + " : " + PersianReshape.reshape(ValueKeeper.getProjectName(context, true)));

					}
				});
			}

			return row;
		}
	}

	/**
	 * Holds the views of one project row; it is stored as the row's tag.
	 */
	public static class ViewHolder
	{
		public int id;
		public TextView lblProjectName;
		public RadioButton rdBtnSelectProject;
		public RelativeLayout rlSelectProject;
	}

	/**
	 * Filled from the password fields by the OK click before IsErr runs; newPass is hashed again
	 * in the response callback.
	 */
	String oldPass = "";
	String newPass = "";
	String repeatNewPass = "";

	/**
	 * Checks the inputs in order and shows a toast for the first rule broken: empty old password,
	 * empty new password, new password shorter than 4, new password containing "|", empty repeat,
	 * repeat not equal. Returns false only when all pass. Example: old "abc", new "12" stops at
	 * the length rule.
	 */
	@SuppressLint("ShowToast")
	private boolean IsErr()
	{
		if (oldPass.equals(""))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PlzEnterOldPass), 500).show();

		else if (newPass.equals(""))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PlzEnterNewPass), 500).show();

		else if (newPass.length() < 4)
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_ShortPassLength), 500).show();

		else if (newPass.contains("|"))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_InvalidChar), 500).show();

		else if (repeatNewPass.equals(""))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PlzEnterRepeatNewPass), 500).show();

		else if (!newPass.equals(repeatNewPass))
			Toast.makeText(getActivity(), PersianReshape.reshape(getActivity(), R.string.Err_PassNotEqualRepeat), 500).show();

		else
			return false;
		return true;
	}

	/**
	 * Created in onCreateView and used for the password change, update check and project refresh
	 * requests.
	 */
	WebServiceHelper wsHelper;
	/**
	 * True once an update check has found a newer version; onCreateView resets it.
	 */
	boolean StopRun;
	/**
	 * The update check fills these three fields; the install button and the panel labels read
	 * them.
	 */
	String VerName = "";
	String FileAdress = "";
	String Desc = "";

	/**
	 * Opens a connection to the address, reads the Content-Length header and returns megabytes
	 * rounded to two places. Example: 3,000,000 bytes / 1,048,576 = 2.861, times 100 = 286.1,
	 * rounded to 286, giving 2.86. Any exception returns 0, and an unknown length of -1 also
	 * rounds to 0. It blocks on the network, so callers run it off the UI thread.
	 */
	public double GetApkSize(String Inputurl)
	{
		double sizeMb = 0;
		try
		{
			URL url = new URL(Inputurl);

			URLConnection conection = url.openConnection();
			conection.connect();
			int lenghtOfFile = conection.getContentLength();
			// Float division keeps the fraction before rounding; 1024 * 1024 bytes make one
			// megabyte.
			sizeMb = Math.round((float) lenghtOfFile / (float) (1024 * 1024) * 100.0f) / 100.0;
		}
		catch (Exception e)
		{
		}
		return sizeMb;
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		if (animation == slide_down)
		{}
		else if (animation == slide_up)
		{}
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{}

	@Override
	public void onAnimationStart(Animation animation)
	{}

	/**
	 * Joins folder and file name with "/" and deletes that file; File.delete reports failure
	 * through its return value, which is ignored here, and only exceptions are logged.
	 */
	private void deleteFile(String inputPath, String inputFile)
	{
		try
		{
			new File(inputPath + "/" + inputFile).delete();
		}
		catch (Exception e)
		{
			Log.e("tag", e.getMessage());
		}
	}
}
