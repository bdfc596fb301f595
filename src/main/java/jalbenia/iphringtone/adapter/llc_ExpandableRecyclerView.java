/*
 * Shows a flat list of Item rows in which each header row (type 0) is followed by its child rows
 * (type 1). Tapping a header opens or closes its group by moving the children between the shared
 * data list and that header's invisibleChildren list. A header's play button plays a raw audio
 * resource through the static MediaPlayer on the main activity, and the static ringtone field
 * names the file now playing so that every bind can show play or pause. Child rows set the tone as
 * ringtone, alarm or notification through setdefault, or assign it to a contact through SetTone.
 * When an interstitial is loaded, a tap shows it first and records the choice in clickedButton,
 * clickedItem and clickedPosition, and onAdClosed then finishes the action.
 */
package jalbenia.iphringtone.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;

import jalbenia.iphringtone.R;
import jalbenia.iphringtone.Xavier_MainActivity;
import jalbenia.iphringtone.Jalbenia_const;
import jalbenia.iphringtone.sqLite.SongHelper_llc;
import jalbenia.iphringtone.utils.Const;
import jalbenia.iphringtone.utils.SetTone;

public class llc_ExpandableRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    /**
     * The list is changed in place by header clicks, so adapter positions move whenever a group
     * opens or closes.
     */
    private List<Item> data;
    SongHelper_llc songHelper;
    private InterstitialAd mInterstitialAd;
    /**
     * Static, so it is shared by every adapter instance; it is null until a play starts and again
     * after a stop.
     */
    public static String ringtone;
    /**
     * Assigned in the play branch just before requestAudioFocus reads it.
     */
    AudioManager audioManager_llc;
    boolean b1 = false;
    boolean b2 = false;
    boolean b3 = false;
    boolean isRed = false;
    /**
     * Holds 1 for ringtone, 2 for alarm or 3 for notification: the child button tapped before an
     * ad is shown.
     */
    int clickedButton;
    boolean[] expanded, r111;
    Context _context;
    Xavier_MainActivity activity_llc;
    /**
     * Every bind overwrites this field and clickedItem, so each child listener sets both again
     * right before it shows the ad.
     */
    int clickedPosition;
    Item clickedItem;

    /**
     * The list must already be ordered with each header directly before its own children. A header
     * whose invisibleChildren is null is treated as open, and a non-null list marks it closed.
     */
    public llc_ExpandableRecyclerView(Xavier_MainActivity activity, List<Item> data) {
        this._context = activity;
        this.data = data;
        // expanded[i] is true while the header at adapter index i is expanded. It is sized to the
        // list as first passed in, so data must not grow beyond that size.
        this.expanded = new boolean[data.size()];
        this.r111 = new boolean[data.size()];
        songHelper = new SongHelper_llc(_context);
        activity_llc = activity;
    }

    /**
     * Loads into whichever InterstitialAd the field holds now, so that an ad can be ready for the
     * next tap.
     */
    private void requestNewInterstitial() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("SEE_YOUR_LOGCAT_TO_GET_YOUR_DEVICE_ID")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // A new InterstitialAd replaces the field each time a holder is created. Its listener reads
        // the shared clickedButton, clickedItem and clickedPosition fields, not the holder it was
        // created with.
        mInterstitialAd = new InterstitialAd(_context);
        // With ads switched off, no unit id is set and nothing is loaded, so isLoaded stays false
        // and child taps call setdefault at once.
        if (Jalbenia_const.isActive_adMob) {
            mInterstitialAd.setAdUnitId(Jalbenia_const.admob_interstitial);
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdClosed() {
                    // clickedButton records which child button was tapped before the ad showed. 1
                    // means ringtone (type 1), 2 means alarm (type 4) and 3 means notification (type 2).
                    if (clickedButton == 1) {
                        // The position handed over is one less than the child's adapter position.
                        setdefault(clickedItem.fileName, clickedItem.dText_llc, RingtoneManager.TYPE_RINGTONE, _context, clickedPosition - 1);
                        requestNewInterstitial();
                    }

                    if (clickedButton == 2) {
                        setdefault(clickedItem.fileName, clickedItem.dText_llc, RingtoneManager.TYPE_ALARM, _context, clickedPosition - 1);
                        requestNewInterstitial();
                    }

                    if (clickedButton == 3) {
                        setdefault(clickedItem.fileName, clickedItem.dText_llc, RingtoneManager.TYPE_NOTIFICATION, _context, clickedPosition - 1);
                        requestNewInterstitial();
                    }
                }
            });

            // First load for the ad object that was just created.
            requestNewInterstitial();
        }
        // viewType comes from getItemViewType, so it is the type of the item at that position.
        switch (viewType) {
            case HEADER:
                LayoutInflater layoutInflaterHeader = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewHeader = layoutInflaterHeader.inflate(
                        R.layout.recycle_header,
                        parent,
                        false);
                vh = new ListHeaderViewHolder(viewHeader);
                break;
            case CHILD:
                LayoutInflater layoutInflaterChild = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View viewChild = layoutInflaterChild.inflate(
                        R.layout.recycler_child,
                        parent,
                        false);
                vh = new ChildViewHolder(viewChild);
                break;
            default:
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        clickedPosition = position;
        final Item item = data.get(position);
        clickedItem = item;
        switch (item.type) {
            case HEADER:
                final ListHeaderViewHolder itemControllerHeader = (ListHeaderViewHolder) holder;
                itemControllerHeader.rItem = item;
                itemControllerHeader.header_title.setText(item.dText_llc);

                // Holders are recycled, so the row is first reset to the idle look and is switched
                // to the playing look below only when this item's file is the one playing.
                itemControllerHeader.equalizer.stopBars();
                itemControllerHeader.equalizer.setVisibility(View.GONE);
                itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);
                itemControllerHeader.imgMore.setVisibility(View.VISIBLE);

                // ringtone.equals is reached only while the player is playing, which is when
                // ringtone has been set.
                if (Xavier_MainActivity.mediaPlayer_llc.isPlaying() && ringtone.equals(item.fileName)) {
                    itemControllerHeader.equalizer.animateBars();
                    itemControllerHeader.equalizer.setVisibility(View.VISIBLE);
                    itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
                    itemControllerHeader.imgMore.setVisibility(View.GONE);
                }

                itemControllerHeader.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null list means the children are on screen, so this branch closes the
                        // group. Example: data [H0, C, H1, C] and a tap on H0 gives pos 0; one
                        // child is moved out before H1 stops the loop, so
                        // notifyItemRangeRemoved(1, 1) runs and data becomes [H0, H1, C].
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            int pos = data.indexOf(itemControllerHeader.rItem);
                            while (data.size() > pos + 1 && data.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(data.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            expanded[pos] = false;
                        } else {

                            // collapse every other expanded header first; data can be shorter
                            // than expanded once a header has closed
                            for (int i = 0; i < expanded.length && i < data.size(); i++) {
                                Item item = data.get(i);
                                if (expanded[i]) {
                                    item.invisibleChildren = new ArrayList<>();
                                    int count = 0;
                                    while (data.size() > i + 1 && data.get(i + 1).type == CHILD) {
                                        item.invisibleChildren.add(data.remove(i + 1));
                                        count++;
                                    }
                                    notifyItemRangeRemoved(i + 1, count);
                                    expanded[i] = false;

                                }

                            }

                            // The position is looked up again because closing an earlier group
                            // moves this header up. Example: with [H0, C, H1] and H0 open, a tap
                            // on H1 removes C, H1 moves from 2 to 1, and its children are inserted
                            // from index 2.
                            int pos = data.indexOf(itemControllerHeader.rItem);
                            int index = pos + 1;
                            for (Item i : item.invisibleChildren) {
                                data.add(index, i);
                                index++;
                            }
                            // index - pos - 1 is the number of children just put back.
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            // Setting the list to null marks the group as open for the next tap.
                            item.invisibleChildren = null;

                            expanded[pos] = true;

                        }
                    }
                });

                itemControllerHeader.btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the row that is playing stops it.
                        if (Xavier_MainActivity.mediaPlayer_llc.isPlaying() &&
                                ringtone.equals(item.fileName)) {
                            ringtone = null;
                            Xavier_MainActivity.mediaPlayer_llc.stop();

                            itemControllerHeader.equalizer.stopBars();
                            itemControllerHeader.equalizer.setVisibility(View.GONE);
                            itemControllerHeader.btn_play.setVisibility(View.VISIBLE);
                            itemControllerHeader.imgMore.setVisibility(View.VISIBLE);
                            ((ImageView) v).setImageResource(R.drawable.ic_play);
                            // Rebinds every row so that each header reads the new player state.
                            notifyDataSetChanged();

                        } else {

                            // The name is stored before the player is created so that the rebinds
                            // below mark this row as playing.
                            ringtone = item.fileName;
                            audioManager_llc = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                            // The previous player is stopped and released before a new one
                            // replaces the static reference.
                            if (Xavier_MainActivity.mediaPlayer_llc != null) {
                                Xavier_MainActivity.mediaPlayer_llc.stop();
                                Xavier_MainActivity.mediaPlayer_llc.reset();
                                Xavier_MainActivity.mediaPlayer_llc.release();
                            }

                            // raw resource name is the file name without its extension
                            Xavier_MainActivity.mediaPlayer_llc = MediaPlayer.create(_context, _context.getResources().
                                    getIdentifier(ringtone.substring(0, ringtone.lastIndexOf('.')),
                                            "raw", _context.getPackageName()));
                            // Asks for music-stream focus before playback starts.
                            requestAudioFocus();
                            Xavier_MainActivity.mediaPlayer_llc.start();

                            notifyDataSetChanged();
                            // When the tone ends, isPlaying turns false, so the rebind puts the
                            // play icon back on this row.
                            Xavier_MainActivity.mediaPlayer_llc.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    notifyDataSetChanged();
                                }
                            });

                        }

                    }

                    // Requests full focus for the music stream. On any focus change it hides the
                    // equalizer on the holder captured here, shows the more icon, and leaves the
                    // player as it is.
                    private boolean requestAudioFocus() {
                        return audioManager_llc
                                .requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                                    @Override
                                    public void onAudioFocusChange(int focusChange) {
                                        itemControllerHeader.equalizer.stopBars();
                                        itemControllerHeader.equalizer.setVisibility(View.GONE);
                                        itemControllerHeader.imgMore.setVisibility(View.VISIBLE);
                                    }
                                }, AudioManager.STREAM_MUSIC,
                                        AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;

                    }
                });

                break;
            case CHILD:
                final ChildViewHolder itemControllerChild = (ChildViewHolder) holder;
                // Child items carry their own fileName and dText_llc, so every action below uses
                // the child rather than its header.
                itemControllerChild.cItem = item;
                itemControllerChild.child.setText(data.get(position).dText_llc);

                itemControllerChild.relViewAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The shared fields are set before show() so that onAdClosed acts on this
                        // row and not on the last one bound.
                        clickedButton = 2;
                        clickedItem = item;
                        clickedPosition = position;
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            // With no ad loaded, the alarm is set straight away.
                            setdefault(item.fileName, item.dText_llc, RingtoneManager.TYPE_ALARM, _context, position - 1);
                        }
                    }
                });

                itemControllerChild.relViewNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as alarm, with 3 and the notification type.
                        clickedButton = 3;
                        clickedItem = item;
                        clickedPosition = position;
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            setdefault(item.fileName, item.dText_llc, RingtoneManager.TYPE_NOTIFICATION, _context, position - 1);
                        }
                    }
                });

                itemControllerChild.relViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Same flow as alarm, with 1 and the ringtone type.
                        clickedButton = 1;
                        clickedItem = item;
                        clickedPosition = position;
                        if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                        } else {
                            setdefault(item.fileName, item.dText_llc, RingtoneManager.TYPE_RINGTONE, _context, position - 1);
                        }
                    }
                });

                itemControllerChild.relViewContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The chosen file and title are stored in Const before either branch runs,
                        // so they are in place whether the task starts now or a permission request
                        // comes first.
                        Const.selFile = item.fileName;
                        Const.selTone = item.dText_llc;

                        // With contact permission granted, SetTone runs in contact mode; otherwise
                        // the activity asks for permission and no task starts here.
                        if (activity_llc.checkContactPermission()) {
                            new SetTone(item.fileName, item.dText_llc, null, SetTone.TYPE_CONTACT, _context).execute("");
                        } else {
                            activity_llc.requestContactPermission();
                        }


                    }
                });

                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return data.get(position).type;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Holds the views of one header row. rItem keeps the bound header so that the click handler
     * can find its current index with indexOf rather than rely on the position from bind time.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView header_title;
        public ImageView btn_play, imgMore;
        public RelativeLayout relativeLayout;
        EqualizerView equalizer;
        public Item rItem;

        public ListHeaderViewHolder(View itemView) {
            super(itemView);
            header_title = itemView.findViewById(R.id.header_title);
            relativeLayout = itemView.findViewById(R.id.relativeFull);
            btn_play = itemView.findViewById(R.id.btn_play);
            equalizer = itemView.findViewById(R.id.equalizer_view);
            imgMore = itemView.findViewById(R.id.moreImg);
        }
    }

    /**
     * Holds the text and the four action areas of one child row. cItem is set on each bind.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout relViewContact, relViewRingtone, relViewAlarm, relViewNotification;
        public Item cItem;
        public TextView child;

        public ChildViewHolder(View itemView) {
            super(itemView);
            child = itemView.findViewById(R.id.txt);
            relViewNotification = itemView.findViewById(R.id.relativeViewNotification);
            relViewAlarm = itemView.findViewById(R.id.relativeViewAlaram);
            relViewRingtone = itemView.findViewById(R.id.relativeViewRingtone);
            relViewContact = itemView.findViewById(R.id.relativeViewContact);
        }
    }

    /**
     * On Android 6.0 and later, writing system tones needs the write-settings grant. Without it,
     * this method only shows a dialog and sets no tone, so the user must tap again after granting.
     * Otherwise SetTone runs with the given RingtoneManager type.
     */
    public void setdefault(final String fName, final String dName, final int type,
                           final Context _context, int pos) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(_context)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(_context);

            alertDialogBuilder.setTitle(_context.getString(R.string.sys_permission));

            // set dialog message
            alertDialogBuilder
                    .setMessage(_context.getString(R.string.permission_msg))
                    .setPositiveButton(_context.getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface arg0, int arg1) {
                                    // Opens the system write-settings page for this package.
                                    // FLAG_ACTIVITY_NEW_TASK lets the start work when _context is
                                    // not an activity.
                                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                    intent.setData(Uri.parse("package:" + _context.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    _context.startActivity(intent);
                                }
                            })
                    .setNegativeButton(_context.getResources().getString(R.string.cancel),
                            new DialogInterface.OnClickListener() {
                                // Cancel only closes the dialog.
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            alertDialog.show();


        } else {
            // The third argument is null in this call, as in the contact call above.
            new SetTone(fName, dName, null, type, _context).execute("");


        }

    }
}
