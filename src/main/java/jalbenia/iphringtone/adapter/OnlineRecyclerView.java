/*
 * Feeds a RecyclerView with a flat list of header rows, each a tone with a play button, and child
 * rows offering to set that tone as alarm, notification, ringtone or contact tone, and lets a text
 * filter narrow the list. Tapping a header moves the child rows that follow it into or out of the
 * header's invisibleChildren list, closing any other open header first, while expanded tracks open
 * headers by display position. The play button drives the shared MediaPlayer in
 * Xavier_MainActivity. It plays a copy in external storage when one exists and streams from the
 * saved URL otherwise, and the static ringtone field with notifyDataSetChanged lets every bind
 * mark the playing header. Child actions hand off to SetTone after a write-settings or contact
 * permission check.
 */
package jalbenia.iphringtone.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import jalbenia.iphringtone.R;
import jalbenia.iphringtone.Xavier_MainActivity;
import jalbenia.iphringtone.fragments.OnlineFragment;
import jalbenia.iphringtone.utils.Const;
import jalbenia.iphringtone.utils.SetTone;

public class OnlineRecyclerView extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * View-type codes compared against Item.type, so every item's type must be one of these two
     * values for creating and binding to work.
     */
    public static final int HEADER = 0;
    public static final int CHILD = 1;
    Xavier_MainActivity activity;
    Context _context;
    /**
     * File name of the header currently playing, shared by all adapter instances; it is set on
     * play, nulled on stop and set to an empty string by refresh.
     */
    public static String ringtone;
    /**
     * Base address for streaming and for SetTone, read once in the constructor; a later change to
     * the preference is not seen by this adapter.
     */
    String myUrl;
    SharedPreferences sharedpreferences;
    AudioManager audioManager;
    /**
     * One flag per display position, true while that header's children are shown; it is
     * reallocated all false whenever the displayed list is replaced.
     */
    boolean expanded[];
    private List<Item> mOriginalValues;
    /**
     * Starts as the same list object as mOriginalValues, so collapse and expand edits also change
     * the list that refresh and the filter go back to.
     */
    List<Item> mDisplayedValues;

    /**
     * The caller's list is used as is, not copied, and expanded is sized to it with every header
     * starting as not open.
     */
    public OnlineRecyclerView(Xavier_MainActivity context, List<Item> list) {
        expanded = new boolean[list.size()];
        _context = context;
        mOriginalValues = list;
        mDisplayedValues = list;
        activity = context;
        sharedpreferences = PreferenceManager.getDefaultSharedPreferences(_context);
        myUrl = sharedpreferences.getString("url", null);
    }

    @SuppressLint("ResourceType")
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // viewType comes from getItemViewType, i.e. the item's type; any value other than HEADER
        // or CHILD returns a null holder.
        switch (viewType) {
            case HEADER:
                LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View v = inflater.inflate(R.layout.recycle_header, parent, false);
                vh = new ListHeaderViewHolder(v);
                break;
            case CHILD:
                inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.recycler_child, parent, false);
                vh = new ChildViewHolder(v);
                break;
        }
        return vh;
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (mDisplayedValues.get(position).type) {
            case HEADER:
                final ListHeaderViewHolder itemControllerHeader = (ListHeaderViewHolder) holder;
                final Item item = mDisplayedValues.get(position);
                itemControllerHeader.rItem = item;
                itemControllerHeader.header_title.setText(item.dText_llc);
                // Holders are recycled, so each bind first puts the row in its idle state (play
                // icon, no equalizer, more icon shown) before checking for playback.
                itemControllerHeader.equalizer.stopBars();
                itemControllerHeader.equalizer.setVisibility(View.GONE);
                itemControllerHeader.btn_play.setImageResource(R.drawable.ic_play);
                itemControllerHeader.imgMore.setVisibility(View.VISIBLE);

                // Only the header whose file name matches ringtone while the player runs gets the
                // animated equalizer and pause icon, with its more icon hidden.
                if (Xavier_MainActivity.mediaPlayer_llc.isPlaying())
                    if (ringtone.equals(item.fileName)) {
                        itemControllerHeader.equalizer.animateBars();
                        itemControllerHeader.equalizer.setVisibility(View.VISIBLE);
                        itemControllerHeader.btn_play.setImageResource(R.drawable.ic_pause);
                        itemControllerHeader.imgMore.setVisibility(View.GONE);
                    }

                // Collapse this header, or collapse every open header and expand this one
                itemControllerHeader.relativeLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A null invisibleChildren means the children are on screen, so this
                        // branch hides them; otherwise the stored children are put back.
                        if (item.invisibleChildren == null) {
                            item.invisibleChildren = new ArrayList<>();
                            int count = 0;
                            // The header's position is looked up from the holder's item rather
                            // than the bound position, because earlier inserts and removals may
                            // have shifted it.
                            int pos = mDisplayedValues.indexOf(itemControllerHeader.rItem);
                            // Example: with [A, a1, a2, B] and a tap on A, pos is 0, a1 and a2 are
                            // removed from index 1 in turn and the loop stops at header B, giving
                            // count 2 and a removal of range (1, 2).
                            while (mDisplayedValues.size() > pos + 1 && mDisplayedValues.get(pos + 1).type == CHILD) {
                                item.invisibleChildren.add(mDisplayedValues.remove(pos + 1));
                                count++;
                            }
                            notifyItemRangeRemoved(pos + 1, count);
                            expanded[pos] = false;
                        } else {
                            // Every other open header is closed before this one opens, so at most
                            // one header shows its children at a time. Closing one shortens the
                            // list, so the loop stops at whichever of the two ends first.
                            for (int i = 0; i < expanded.length && i < mDisplayedValues.size(); i++) {
                                // This local item is the header being closed, not the tapped one;
                                // the tapped header is the outer item used after the loop.
                                Item item = mDisplayedValues.get(i);
                                if (expanded[i]) {
                                    item.invisibleChildren = new ArrayList<>();
                                    int count = 0;
                                    while (mDisplayedValues.size() > i + 1 && mDisplayedValues.get(i + 1).type == CHILD) {
                                        item.invisibleChildren.add(mDisplayedValues.remove(i + 1));
                                        count++;
                                    }
                                    notifyItemRangeRemoved(i + 1, count);
                                    expanded[i] = false;
                                }
                            }
                            // Looked up again because closing other headers above this one may
                            // have moved it.
                            int pos = mDisplayedValues.indexOf(itemControllerHeader.rItem);
                            int index = pos + 1;
                            for (Item i : item.invisibleChildren) {
                                mDisplayedValues.add(index, i);
                                index++;
                            }
                            // index ends one past the last insert, so index - pos - 1 is the
                            // number of children inserted; for example, header at 1 with one child
                            // gives index 3 and a count of 1.
                            notifyItemRangeInserted(pos + 1, index - pos - 1);
                            // Clearing the list marks the children as visible again, so the next
                            // tap takes the collapse branch.
                            item.invisibleChildren = null;
                            expanded[pos] = true;
                        }
                    }
                });

                itemControllerHeader.btn_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A second tap on the playing header stops playback; notifyDataSetChanged
                        // rebinds every row so no header keeps the pause icon.
                        if (Xavier_MainActivity.mediaPlayer_llc.isPlaying() && ringtone.equals(item.fileName)) {
                            ringtone = null;
                            Xavier_MainActivity.mediaPlayer_llc.stop();
                            itemControllerHeader.equalizer.stopBars();
                            itemControllerHeader.equalizer.setVisibility(View.GONE);
                            itemControllerHeader.btn_play.setVisibility(View.VISIBLE);
                            itemControllerHeader.imgMore.setVisibility(View.VISIBLE);
                            ((ImageView) v).setImageResource(R.drawable.ic_play);
                            notifyDataSetChanged();

                        } else {

                            // A copy under the app folder in external storage takes priority over
                            // streaming.
                            File tempFile = new File(Environment.getExternalStorageDirectory() + File.separator + _context.getResources().getString(R.string.app_folder), item.fileName);
                            if (tempFile.exists()) {
                                ringtone = item.fileName;
                                audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                                // The player is stopped and reset to its idle state first, since
                                // MediaPlayer accepts setDataSource only from that state.
                                if (Xavier_MainActivity.mediaPlayer_llc != null) {
                                    Xavier_MainActivity.mediaPlayer_llc.stop();
                                    Xavier_MainActivity.mediaPlayer_llc.reset();
                                }

                                try {
                                    Xavier_MainActivity.mediaPlayer_llc.setDataSource(tempFile.getPath());
                                    // Synchronous prepare is used for a local file, so start can
                                    // follow at once; any failure in this sequence shows the error
                                    // toast.
                                    Xavier_MainActivity.mediaPlayer_llc.prepare();
                                    requestAudioFocus();
                                    Xavier_MainActivity.mediaPlayer_llc.start();
                                    notifyDataSetChanged();
                                    // On completion, the rebind sees isPlaying false and restores
                                    // the play icon.
                                    Xavier_MainActivity.mediaPlayer_llc.setOnCompletionListener(new FileCompletionListener());
                                } catch (Exception e) {
                                    Toast.makeText(_context, _context.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                }
                            } else {
                                if (Const.isOnline(_context)) {
                                    ringtone = item.fileName;
                                    audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
                                    if (Xavier_MainActivity.mediaPlayer_llc != null) {
                                        Xavier_MainActivity.mediaPlayer_llc.stop();
                                        Xavier_MainActivity.mediaPlayer_llc.reset();
                                    }
                                    // The stream type is set before the data source, while the
                                    // player is idle after reset.
                                    Xavier_MainActivity.mediaPlayer_llc.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                    try {
                                        // Spaces in the name are encoded, so a file named "my
                                        // tone.mp3" is requested as myUrl followed by
                                        // "my%20tone.mp3".
                                        Xavier_MainActivity.mediaPlayer_llc.setDataSource((myUrl + item.fileName).replace(" ", "%20"));
                                    } catch (IllegalArgumentException e) {
                                        Toast.makeText(_context, _context.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                    } catch (SecurityException e) {
                                        Toast.makeText(_context, _context.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                    } catch (IllegalStateException e) {
                                        Toast.makeText(_context, _context.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        // Preparation runs in the background; the progress bar
                                        // stays visible until PreparedListener hides it and starts
                                        // playback.
                                        Xavier_MainActivity.mediaPlayer_llc.prepareAsync();
                                        OnlineFragment.progressBar.setVisibility(View.VISIBLE);
                                    } catch (IllegalStateException e) {
                                        Toast.makeText(_context, _context.getString(R.string.error_msg), Toast.LENGTH_LONG).show();
                                    }

                                    requestAudioFocus();
                                    notifyDataSetChanged();
                                    // Listeners are attached after prepareAsync is called, and a
                                    // new pair is set on each play.
                                    Xavier_MainActivity.mediaPlayer_llc.setOnPreparedListener(new PreparedListener());
                                    Xavier_MainActivity.mediaPlayer_llc.setOnCompletionListener(new StreamCompletionListener());

                                } else {
                                    // No local copy and no connection: nothing is played and
                                    // ringtone is left unchanged.
                                    Snackbar snackbar = Snackbar.make(((Xavier_MainActivity) _context).getWindow().getDecorView().findViewById(android.R.id.content), _context.getString(R.string.no_connection), Snackbar.LENGTH_LONG);
                                    snackbar.show();
                                }
                            }
                        }
                    }

                    // Requests focus on the music stream with AUDIOFOCUS_GAIN and returns true
                    // only when the request is granted, with a new listener per request.
                    private boolean requestAudioFocus() {
                        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(new AudioFocusListener(), AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                    }

                    // Any focus change, whether gain or loss, resets this header's equalizer and
                    // more icon; playback itself is not paused or stopped here.
                    class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                            itemControllerHeader.equalizer.stopBars();
                            itemControllerHeader.equalizer.setVisibility(View.GONE);
                            itemControllerHeader.imgMore.setVisibility(View.VISIBLE);
                        }
                    }

                    class StreamCompletionListener implements MediaPlayer.OnCompletionListener {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyDataSetChanged();
                        }
                    }

                    // Runs once streaming preparation finishes: hides the progress bar, starts the
                    // player, and rebinds so this header shows as playing.
                    class PreparedListener implements MediaPlayer.OnPreparedListener {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            OnlineFragment.progressBar.setVisibility(View.GONE);
                            Xavier_MainActivity.mediaPlayer_llc.start();
                            notifyDataSetChanged();
                        }
                    }

                    // Same action as StreamCompletionListener, kept as a separate class for the
                    // local-file path.
                    class FileCompletionListener implements MediaPlayer.OnCompletionListener {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            notifyDataSetChanged();
                        }
                    }
                });
                break;

            case CHILD:
                final ChildViewHolder itemControllerChild = (ChildViewHolder) holder;
                // The click listeners capture this item, so each action uses the tone bound to
                // this row.
                final Item itemChild = mDisplayedValues.get(position);
                itemControllerChild.cItem = itemChild;
                itemControllerChild.child.setText(mDisplayedValues.get(position).dText_llc);
                itemControllerChild.relViewAlarm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Alarm, notification and ringtone buttons differ only in the
                        // RingtoneManager type passed to setdefault.
                        setdefault(itemChild.fileName, itemChild.dText_llc, RingtoneManager.TYPE_ALARM, _context, position - 1);
                    }
                });

                itemControllerChild.relViewNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setdefault(itemChild.fileName, itemChild.dText_llc, RingtoneManager.TYPE_NOTIFICATION, _context, position - 1);
                    }
                });

                itemControllerChild.relViewRingtone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setdefault(itemChild.fileName, itemChild.dText_llc, RingtoneManager.TYPE_RINGTONE, _context, position - 1);
                    }
                });

                itemControllerChild.relViewContact.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The selection is stored in Const before the permission check, so it is
                        // kept even when the permission request runs instead of SetTone.
                        Const.selFile = itemChild.fileName;
                        Const.selTone = itemChild.dText_llc;

                        // With contact permission already held, SetTone runs directly with
                        // TYPE_CONTACT; otherwise the activity asks for it.
                        if (activity.checkContactPermission()) {
                            new SetTone(itemChild.fileName, itemChild.dText_llc, myUrl, SetTone.TYPE_CONTACT, _context).execute("");
                        } else {
                            activity.requestContactPermission();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mDisplayedValues.get(position).type;
    }

    @Override
    public int getItemCount() {
        return mDisplayedValues.size();
    }

    @SuppressLint("ResourceType")
    public void setdefault(String filename, String name, int setas, Context c, int position) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(c)) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(c);
                alertDialogBuilder.setTitle(c.getString(R.string.sys_permission));
                alertDialogBuilder.setMessage(c.getString(R.string.permission_msg));
                alertDialogBuilder.setPositiveButton(c.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Opens the system screen where the user grants write-settings access to
                        // this package; the tone is not set by this path.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + c.getPackageName()));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        c.startActivity(intent);
                    }
                });
                // Cancel only closes the dialog, as AlertDialog buttons dismiss it by default.
                alertDialogBuilder.setNegativeButton(c.getResources().getString(R.string.cancel), new CancelListener());
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            } else {

                new SetTone(filename, name, myUrl, setas, c).execute("");
            }
        } else {
            // Below Android M, no runtime check is needed, so SetTone starts at once.
            new SetTone(filename, name, myUrl, setas, c).execute("");
        }
    }

    /**
     * Shows the full stored list again, with expanded sized to it so that any row can be tapped.
     */
    public void refresh() {
        mDisplayedValues = mOriginalValues;
        expanded = new boolean[mDisplayedValues.size()];
        // Set to an empty string rather than null, so the ringtone.equals call in header binding
        // has a non-null receiver.
        ringtone = "";
        notifyDataSetChanged();
    }

    /**
     * Empty handler for the dialog's cancel button.
     */
    class CancelListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {

        }
    }

    @Override
    public Filter getFilter() {
        // A new filter is built per call, and each one reads the adapter's current lists.
        return new NameFilter();
    }

    class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<Item> filteredList = new ArrayList<>();

            // Only reachable if mOriginalValues has been cleared, in which case the current
            // displayed rows become the unfiltered list.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(mDisplayedValues);
            }

            // A null or empty query returns the original list object itself, not a copy.
            if (constraint == null || constraint.length() == 0) {
                results.count = mOriginalValues.size();
                results.values = mOriginalValues;
            } else {
                constraint = constraint.toString().toLowerCase();

                // Case-insensitive substring match on fileName, applied to headers and children
                // alike, with rows lacking a file name skipped; for example, "bell" matches
                // "Church Bell.mp3".
                for (int i = 0; i < mOriginalValues.size(); i++) {
                    String fileName = mOriginalValues.get(i).fileName;
                    if (!TextUtils.isEmpty(fileName)) {
                        if (fileName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filteredList.add(mOriginalValues.get(i));
                        }
                    }
                }
                results.count = filteredList.size();
                results.values = filteredList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // After filtering, mDisplayedValues is a separate list, so collapse and expand edits
            // no longer reach mOriginalValues.
            mDisplayedValues = (ArrayList<Item>) results.values; // has the filtered values
            // Positions change with the new list, so all open-header flags are dropped.
            expanded= new boolean[mDisplayedValues.size()];
            notifyDataSetChanged();
        }

    }
    /**
     * Holds a header row's views; rItem lets the header click listener find the row's current
     * position.
     */
    private static class ListHeaderViewHolder extends RecyclerView.ViewHolder  {
        public TextView header_title;
        public ImageView btn_play;
        public ImageView imgMore;
        EqualizerView equalizer;
        public RelativeLayout relativeLayout;
        public Item rItem;

        @SuppressLint("ResourceType")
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
     * Holds a child row's text and its four action areas: alarm, ringtone, notification and
     * contact.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        public TextView child;
        public RelativeLayout relViewAlarm;
        public RelativeLayout relViewRingtone;
        public RelativeLayout relViewNotification;
        public RelativeLayout relViewContact;
        public Item cItem;

        @SuppressLint("ResourceType")
        public ChildViewHolder(View itemView) {
            super(itemView);
            child = itemView.findViewById(R.id.txt);
            relViewNotification = itemView.findViewById(R.id.relativeViewNotification);
            relViewAlarm = itemView.findViewById(R.id.relativeViewAlaram);
            relViewRingtone = itemView.findViewById(R.id.relativeViewRingtone);
            relViewContact = itemView.findViewById(R.id.relativeViewContact);
        }
    }
}
