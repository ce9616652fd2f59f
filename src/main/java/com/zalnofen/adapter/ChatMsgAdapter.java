/*
 * Binds a list of chat message entities to a RecyclerView, choosing one of fourteen row layouts
 * from each entry's type string and direction flag. getItemViewType maps an entry to a view-type
 * id, onCreateViewHolder inflates the matching left or right layout, and the ViewHolder looks up
 * only the views that type uses. onBindViewHolder fills those views and attaches click handlers
 * that open detail screens or report claims through the two listener interfaces. The entry list is
 * the shared state: the add methods, the claim handlers, markOpened and setString2 mutate it and
 * then rebind every row with notifyDataSetChanged.
 */
package com.zalnofen.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.zalnofen.R;
import com.zalnofen.activity.HongbaoDetailActivity;
import com.zalnofen.activity.ImagePagerActivity;
import com.zalnofen.activity.MapDetailActivity;
import com.zalnofen.activity.VideoActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.manage.ChatDaoOpe;
import com.zalnofen.entity.ChatdanMsgEntity;
import com.zalnofen.listener.StringListener3;
import com.zalnofen.listener.StringListener4;
import com.zalnofen.listener.VoicePlayClickListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgAdapter extends RecyclerView.Adapter<ChatMsgAdapter.ViewHolder> {
    /**
     * Used for every Glide load and for every startActivity call made by the click handlers.
     */
    private Context mContext;
    /**
     * Both constructors replace this list with the one passed in (an empty one for the
     * single-argument form). The adapter then mutates that same list object, so the caller's list
     * changes too.
     */
    private List<ChatdanMsgEntity> dataList = new ArrayList<>();
    /**
     * Called when a received red packet whose status is neither "1" nor "2" is tapped; it is used
     * directly, so it must be set through setListener3 before such a tap.
     */
    private StringListener3 stringListener3;
    /**
     * Called when a received transfer whose status is not "1" is tapped; it is used directly, so
     * it must be set through setListener4 before such a tap.
     */
    private StringListener4 stringListener4;
    private AMap aMap;
    private RequestOptions avatarOptions;
    private RequestOptions pictureOptions;
    private RequestOptions thumbnailOptions;
    private RequestOptions mapOptions;
    /**
     * View-type ids, one per message kind and direction. getItemViewType returns them, and
     * onCreateViewHolder, the ViewHolder constructor and onBindViewHolder all switch on them, so
     * each value must stay distinct.
     */
    private final int MSG_FROM = 1;
    private final int MSG_TO = 0;
    private final int RED_FROM = 2;
    private final int RED_TO = 3;
    private final int PIC_FROM = 4;
    private final int PIC_TO = 5;
    private final int VIDEO_FROM = 6;
    private final int VIDEO_TO = 7;
    private final int VOICE_FROM = 8;
    private final int VOICE_TO = 9;
    private final int TRANSFORM_FROM = 10;
    private final int TRANSFORM_TO = 11;
    private final int MAP_FROM = 12;
    private final int MAP_TO = 13;

    /**
     * Starts with an empty list, for callers that fill it later with addAllData or addData.
     */
    public ChatMsgAdapter(Context context) {
        this(context, new ArrayList<ChatdanMsgEntity>());
    }

    public ChatMsgAdapter(Context context, List<ChatdanMsgEntity> dataList) {
        mContext = context;
        this.dataList = dataList;
        // Head images fall back to default_pic. pictureOptions, used for pictures, has no error
        // image. thumbnailOptions, used for video thumbnails, falls back to empty_photo, and
        // mapOptions, used for map images, falls back to location2.
        avatarOptions = new RequestOptions().centerCrop().priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        pictureOptions = new RequestOptions().centerCrop().priorityOf(Priority.HIGH);
        thumbnailOptions = new RequestOptions().centerCrop().priorityOf(Priority.HIGH).error(R.mipmap.empty_photo);
        mapOptions = new RequestOptions().centerCrop().priorityOf(Priority.HIGH).error(R.drawable.location2);
    }

    /**
     * Appends every entry and rebinds all rows. The timestamp rule compares each row with the one
     * before it, so with descending dates the interval is negative and no separator shows after
     * the first row.
     */
    public void addAllData(List<ChatdanMsgEntity> dataList) {
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }

    /**
     * Appends one entry at the end and rebinds every row, not just the new one.
     */
    public void addData(ChatdanMsgEntity chatMsgEntity) {
        dataList.add(chatMsgEntity);
        notifyDataSetChanged();
    }

    /**
     * Inserts at the given index and shifts later entries down; an index above the current size
     * throws IndexOutOfBoundsException. The full rebind also recomputes the separator of the entry
     * that used to sit at that index, because its predecessor changed.
     */
    public void addDatatofirst(ChatdanMsgEntity chatMsgEntity, int position) {
        dataList.add(position, chatMsgEntity);
        notifyDataSetChanged();
    }

    public void clearData() {
        dataList.clear();
    }

    /**
     * Type "1" maps to text, "5" to red packet, "2" to picture, "4" to video, "3" to voice, "7" to
     * transfer and "6" to map. getMsgType() true selects the FROM id and false the TO id; for
     * example, type "3" with false gives VOICE_TO (9). Any other type string falls back to
     * MSG_FROM and renders as a left text row. getType() must not be null, since equals is called
     * on it.
     */
    @Override
    public int getItemViewType(int position) {
        return dataList.get(position).getType().equals("1") && dataList.get(position).getMsgType() ? MSG_FROM : dataList.get(position).getType().equals("1") && !dataList.get(position).getMsgType() ? MSG_TO : dataList.get(position).getType().equals("5") && dataList.get(position).getMsgType() ? RED_FROM : dataList.get(position).getType().equals("5") && !dataList.get(position).getMsgType() ? RED_TO : dataList.get(position).getType().equals("2") && dataList.get(position).getMsgType() ? PIC_FROM : dataList.get(position).getType().equals("2") && !dataList.get(position).getMsgType() ? PIC_TO : dataList.get(position).getType().equals("4") && dataList.get(position).getMsgType() ? VIDEO_FROM : dataList.get(position).getType().equals("4") && !dataList.get(position).getMsgType() ? VIDEO_TO : dataList.get(position).getType().equals("3") && dataList.get(position).getMsgType() ? VOICE_FROM : dataList.get(position).getType().equals("3") && !dataList.get(position).getMsgType() ? VOICE_TO : dataList.get(position).getType().equals("7") && dataList.get(position).getMsgType() ? TRANSFORM_FROM : dataList.get(position).getType().equals("7") && !dataList.get(position).getMsgType() ? TRANSFORM_TO : dataList.get(position).getType().equals("6") && dataList.get(position).getMsgType() ? MAP_FROM : dataList.get(position).getType().equals("6") && !dataList.get(position).getMsgType() ? MAP_TO : MSG_FROM;
    }

    /**
     * Inflates the left-side layout for each FROM id and the right-side layout for each TO id,
     * attaching to parent only for its layout params. Every id getItemViewType can return has a
     * case, so v is never null for those ids.
     */
    @Override
    public ChatMsgAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = null;
        switch (viewType) {
            case MSG_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftmsg, parent, false);
                break;
            case MSG_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightmsg, parent, false);
                break;
            case RED_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftredyi, parent, false);
                break;
            case RED_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightred, parent, false);
                break;
            case PIC_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftpic, parent, false);
                break;
            case PIC_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightpic, parent, false);
                break;
            case VIDEO_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftvideo, parent, false);
                break;
            case VIDEO_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightvideo, parent, false);
                break;
            case VOICE_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftvoice, parent, false);
                break;
            case VOICE_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightvoice, parent, false);
                break;
            case TRANSFORM_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_lefttransform, parent, false);
                break;
            case TRANSFORM_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_righttransform, parent, false);
                break;
            case MAP_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftmap, parent, false);
                break;
            case MAP_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightmap, parent, false);
                break;
        }
        // The view type is passed on so the holder looks up only the child views that this layout
        // has.
        return new ViewHolder(v, viewType);
    }

    String thumbpath = "";

    /**
     * Every row first gets its avatar and a timestamp decision, then the branch for its view type
     * fills the type-specific views. Click listeners capture position and read
     * dataList.get(position) when tapped, so they act on whatever entry sits at that index at tap
     * time.
     */
    @Override
    public void onBindViewHolder(final ChatMsgAdapter.ViewHolder holder, final int position) {
        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
        // getDate() must hold a whole number, since anything else throws NumberFormatException and
        // the row fails to bind. The same string goes to TimeUtil.secondToTime, and an empty
        // result hides the separator.
        final long stamp = Long.parseLong(dataList.get(position).getDate());
        String sendTime = TimeUtil.secondToTime(dataList.get(position).getDate());
        if (!sendTime.equals("")) {
            holder.tv_sendtime.setText(sendTime);
            holder.tv_sendtime.setVisibility(View.VISIBLE);
        } else {
            holder.tv_sendtime.setVisibility(View.GONE);

        }

        // The first row has no predecessor, so it shows the formatted time whenever that time is
        // non-empty.
        if (position == 0) {
            if (!sendTime.equals("")) {
                holder.tv_sendtime.setText(sendTime);
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            } else {
                holder.tv_sendtime.setVisibility(View.GONE);
            }


        } else {
            if (position < dataList.size()) {
                if (!sendTime.equals("")) {
                    long previousStamp = Long.parseLong(dataList.get(position - 1).getDate());
                    // For later rows, the difference from the previous entry's date is divided by
                    // 60 with integer truncation, and the time shows only when the result exceeds
                    // 3. Dates 1000 and 1200 give 200/60 = 3, so the time is hidden; dates 1000
                    // and 1240 give 4, so it shows.
                    Long interval = (stamp - previousStamp) / 60;

                    LogUtil.e("time" + interval);

                    LogUtil.e("stamp2" + previousStamp);
                    LogUtil.e("stamp1" + stamp);
                    if (interval > 3) {
                        holder.tv_sendtime.setVisibility(View.VISIBLE);
                    }else {
                        holder.tv_sendtime.setVisibility(View.GONE);
                    }
                } else {
                    holder.tv_sendtime.setVisibility(View.GONE);

                }


            }
        }


        // Switches on the same view-type id the holder was created with, so each branch touches
        // only fields that holder looked up.
        switch (getItemViewType(position)) {
            case MSG_FROM:
            case MSG_TO:
                holder.tv_chatcontent.setText(dataList.get(position).getMessage());
                break;
            case RED_FROM:
                // Status "1" selects the leftred1 background; any other status selects leftred2.
                if (dataList.get(position).getStatus().equals("1")) {
                    holder.iv_hongbao.setBackgroundResource(R.drawable.leftred1);
                } else {
                    holder.iv_hongbao.setBackgroundResource(R.drawable.leftred2);
                }
                holder.iv_hongbao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a packet whose status is neither "1" nor "2" reports its id and
                        // appmsgid to stringListener3. It then marks the packet "1" locally, so
                        // the next tap opens the detail screen instead. A packet with status "1"
                        // or "2" goes straight to HongbaoDetailActivity with the entry id.
                        if (!dataList.get(position).getStatus().equals("1") & !dataList.get(position).getStatus().equals("2")) {
                            stringListener3.onClick(dataList.get(position).getId(), dataList.get(position).getAppmsgid());
                            dataList.get(position).setStatus("1");
                            notifyDataSetChanged();

                        } else {
                            Intent intent = new Intent(mContext, HongbaoDetailActivity.class);
                            intent.putExtra("id", dataList.get(position).getId());
                            mContext.startActivity(intent);
                        }


                    }
                });
                break;
            case RED_TO:
                if (dataList.get(position).getStatus().equals("1")) {
                    holder.iv_hongbao.setBackgroundResource(R.drawable.rightred1);
                } else {
                    holder.iv_hongbao.setBackgroundResource(R.drawable.rightred2);

                }
                // Sent packets are never claimed from here; every tap opens the detail screen with
                // the entry id.
                holder.iv_hongbao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent intent = new Intent(mContext, HongbaoDetailActivity.class);
                        intent.putExtra("id", dataList.get(position).getId());
                        mContext.startActivity(intent);


                    }
                });
                break;

            case PIC_FROM:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage()).apply(pictureOptions).into(holder.iv_pic);
                // The measured size is read at bind time, not at click time; a view that has not
                // been measured yet reports 0 by 0.
                final ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(holder.iv_pic.getMeasuredWidth(), holder.iv_pic.getMeasuredHeight());
                holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The pager gets a one-element list holding this picture's full URL, along
                        // with the adapter position.
                        List<String> photoUrls = new ArrayList<>();
                        photoUrls.add(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage());
                        ImagePagerActivity.startImagePagerActivity(mContext, photoUrls, position, imageSize);


                    }
                });

                break;
            case PIC_TO:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage()).apply(pictureOptions).into(holder.iv_pic);
                final ImagePagerActivity.ImageSize toImageSize = new ImagePagerActivity.ImageSize(holder.iv_pic.getMeasuredWidth(), holder.iv_pic.getMeasuredHeight());
                holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        List<String> photoUrls = new ArrayList<>();
                        photoUrls.add(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage());
                        ImagePagerActivity.startImagePagerActivity(mContext, photoUrls, position, toImageSize);


                    }
                });

                break;
            case VIDEO_FROM:
            case VIDEO_TO:
                String path = dataList.get(position).getMessage();
                LogUtil.e("path" + path);

                // An empty message binds nothing to the video row.
                if (!"".equals(path)) {
                    // The message is split on commas: part 0 is the video path and part 1 the
                    // thumbnail path, both relative to PICTURE_ADDRESS. For "v.mp4,t.jpg" the
                    // thumbnail loads from PICTURE_ADDRESS + "t.jpg", and a tap opens
                    // VideoActivity with PICTURE_ADDRESS + "v.mp4". Without a second part the
                    // thumbnail path is the empty string.
                    final String[] parts = path.split(",");
                    final String thumbpath = parts.length > 1 ? UrlConst.PICTURE_ADDRESS + parts[1] : "";
                    Glide.with(mContext).load(thumbpath).apply(thumbnailOptions).into(holder.video_iv);

                    holder.video_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, VideoActivity.class);
                            intent.putExtra("path", UrlConst.PICTURE_ADDRESS + parts[0]);
                            intent.putExtra("thumbpath", thumbpath);
                            mContext.startActivity(intent);
                        }
                    });

                }

                break;
            case VOICE_FROM:


                String info = dataList.get(position).getInfo();
                LogUtil.e("length" + info);
                // Info holds the clip length as a decimal string, truncated toward zero. "4.6"
                // shows 4", while "0.8" gives 0 and hides the label with INVISIBLE, which keeps
                // its space. An empty info leaves the label as it was, and non-numeric text throws
                // NumberFormatException.
                if (!info.equals("")) {
                    double len = Double.parseDouble(info);
                    int duration = (int) len;

                    if (duration > 0) {
                        holder.tvDuration.setText(duration + "\"");
                        holder.tvDuration.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvDuration.setVisibility(View.INVISIBLE);
                    }
                }
                // A row whose date equals the shared static VoicePlayClickListener.playMsgId,
                // while isPlaying is set, gets the animated icon restarted on rebind; the date
                // string is the match key. Other rows show the still icon.
                if (VoicePlayClickListener.playMsgId != null && VoicePlayClickListener.playMsgId.equals(dataList.get(position).getDate()) && VoicePlayClickListener.isPlaying) {
                    holder.iv_voice.setImageResource(R.anim.voice_from_icon);
                    // The cast relies on voice_from_icon, set just above, being an animation
                    // drawable.
                    AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv_voice.getDrawable();
                    voiceAnimation.start();
                } else {
                    holder.iv_voice.setImageResource(R.drawable.ad1);
                }
                holder.reBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatdanMsgEntity chatMsgEntity = dataList.get(position);
                        // A new VoicePlayClickListener is built on each tap and run at once with
                        // the bubble view. This branch passes "0" and the adapter itself, while
                        // VOICE_TO passes "1".
                        new VoicePlayClickListener(chatMsgEntity, "0", holder.iv_voice, ChatMsgAdapter.this, mContext).onClick(holder.reBubble);
                    }
                });

                break;
            case VOICE_TO:


                // Same duration and playing-icon rules as VOICE_FROM, with the right-side icons.
                String toInfo = dataList.get(position).getInfo();
                if (!toInfo.equals("")) {
                    double len = Double.parseDouble(toInfo);
                    int duration = (int) len;

                    if (duration > 0) {
                        holder.tvDuration.setText(duration + "\"");
                        holder.tvDuration.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvDuration.setVisibility(View.INVISIBLE);
                    }
                }
                if (VoicePlayClickListener.playMsgId != null && VoicePlayClickListener.playMsgId.equals(dataList.get(position).getDate()) && VoicePlayClickListener.isPlaying) {
                    holder.iv_voice.setImageResource(R.anim.voice_to_icon);
                    AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv_voice.getDrawable();
                    voiceAnimation.start();
                } else {
                    holder.iv_voice.setImageResource(R.drawable.adj);
                }
                holder.reBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ChatdanMsgEntity chatMsgEntity = dataList.get(position);
                        new VoicePlayClickListener(chatMsgEntity, "1", holder.iv_voice, ChatMsgAdapter.this, mContext).onClick(holder.reBubble);
                    }
                });
                break;

            case TRANSFORM_FROM:
                // Info holds the amount shown after the yuan sign. Status "1" selects the claimed
                // image and the label meaning money received; anything else selects the unclaimed
                // image and label.
                holder.tv_money.setText("¥" + dataList.get(position).getInfo());
                if (dataList.get(position).getStatus().equals("1")) {
                    holder.iv_tran.setImageResource(R.mipmap.tranleftyi);
                    holder.tv_title.setText("已收钱");
                } else {
                    holder.iv_tran.setImageResource(R.mipmap.tranleft);
                    holder.tv_title.setText("未收钱");
                }

                holder.iv_tran.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only a transfer whose status is not "1" reports to stringListener4 and
                        // is marked "1"; after the rebind, further taps do nothing.
                        if (!dataList.get(position).getStatus().equals("1")) {
                            stringListener4.onClick(dataList.get(position).getId(), dataList.get(position).getAppmsgid());
                            dataList.get(position).setStatus("1");
                            notifyDataSetChanged();
                        }

                    }
                });


                break;
            case TRANSFORM_TO:
                // Sent transfers show the same amount, status image and claimed or unclaimed
                // label, but get no click handler here.
                holder.tv_money.setText("¥" + dataList.get(position).getInfo());
                if (dataList.get(position).getStatus().equals("1")) {
                    holder.iv_tran.setImageResource(R.mipmap.tranrightyi);
                    holder.tv_title.setText("已被领取");
                } else {
                    holder.iv_tran.setImageResource(R.mipmap.tranright);
                    holder.tv_title.setText("未被领取");
                }
                break;
            case MAP_FROM:
                String content = dataList.get(position).getMessage();
                // The message is "longitude,latitude,address,image", as the field comments note.
                // Index 2 fills the address text and index 3 is the map image path. With fewer
                // than four fields, or a literal "null" longitude, nothing is bound.
                final String[] coords = content.split(",");


                if (coords.length > 3 && !coords[0].equals("null")) {
                    String longitude = coords[0];//此地点经度
                    String latitude = coords[1];//此地点纬度
                    // Both coordinates are parsed before anything is bound, so a non-numeric
                    // longitude or latitude throws NumberFormatException and the row fails to
                    // bind.
                    double mapx = Double.parseDouble(longitude);
                    double mapy = Double.parseDouble(latitude);
                    holder.ivmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MapDetailActivity.class);
                            // The click parses the same two strings again and sends them as the
                            // "jin" (longitude) and "wei" (latitude) extras.
                            intent.putExtra("jin", Double.parseDouble(coords[0]));
                            intent.putExtra("wei", Double.parseDouble(coords[1]));
                            mContext.startActivity(intent);


                        }
                    });

                    Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + coords[3]).apply(mapOptions).into(holder.ivmap);
                    holder.tv_map.setText(coords[2]);
                }

                break;
            case MAP_TO:
                String toContent = dataList.get(position).getMessage();
                final String[] toCoords = toContent.split(",");


                // Checks the field count first and the "null" longitude second, which binds the
                // same rows as the MAP_FROM condition.
                if (toCoords.length > 3) {
                    String longitude = toCoords[0];//此地点经度
                    String latitude = toCoords[1];//此地点纬度
                    if (!longitude.equals("null")) {
                        double mapx = Double.parseDouble(longitude);
                        double mapy = Double.parseDouble(latitude);
                        holder.ivmap.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, MapDetailActivity.class);
                                intent.putExtra("jin", Double.parseDouble(toCoords[0]));
                                intent.putExtra("wei", Double.parseDouble(toCoords[1]));
                                mContext.startActivity(intent);


                            }
                        });

                        Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS + toCoords[3]).apply(mapOptions).into(holder.ivmap);
                        holder.tv_map.setText(toCoords[2]);
                    }
                }

                break;
        }


    }


    @Override
    public int getItemCount() {
        // Counts every entry, including those with unknown types, which render as left text rows.
        return dataList.size();
    }

    /**
     * Sets status "1" on each entry whose id equals msgid and calls ChatDaoOpe.Updatezz(msgid)
     * once per match, so duplicate ids call it more than once. With no match nothing is changed,
     * but every row is still rebound. getId() must be non-null for every entry, since equals is
     * called on it.
     */
    public void markOpened(String msgid) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getId().equals(msgid)) {
                dataList.get(i).setStatus("1");
                ChatDaoOpe.Updatezz(msgid);
            }
        }
        notifyDataSetChanged();

    }

    /**
     * Same rule as markOpened: every matching id is marked "1" and persisted, followed by one
     * rebind.
     */
    public void setString2(String msgid) {
        for (int i = 0; i < dataList.size(); i++) {
            if (dataList.get(i).getId().equals(msgid)) {
                dataList.get(i).setStatus("1");
                ChatDaoOpe.Updatezz(msgid);
            }
        }


        notifyDataSetChanged();
    }

    /**
     * Must be called before a received red packet can be claimed by a tap.
     */
    public void setListener3(StringListener3 stringListener3) {
        this.stringListener3 = stringListener3;
    }

    /**
     * Must be called before a received transfer can be claimed by a tap.
     */
    public void setListener4(StringListener4 stringListener4) {
        this.stringListener4 = stringListener4;
    }

    /**
     * Holds the timestamp and avatar views shared by all layouts, plus the views of its own type.
     * Fields for other types stay null, which is why onBindViewHolder switches on the same id
     * before touching them.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_sendtime;
        public ImageView iv_userhead;
        public TextView tv_chatcontent;
        public ImageView iv_hongbao;
        public ImageView iv_pic;
        public ImageView video_iv;
        public ImageView iv_voice;
        public TextView tvDuration;
        public RelativeLayout reBubble;


        public ImageView iv_tran;
        public TextView tv_title;
        public TextView tv_money;
        public TextView tv_info;

        public TextView tv_map;
        public ImageView ivmap;


        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            // Each row layout must contain tv_sendtime and iv_userhead, because onBindViewHolder
            // uses both for every type.
            tv_sendtime = itemView.findViewById(R.id.tv_sendtime);
            iv_userhead = itemView.findViewById(R.id.iv_userhead);
            switch (viewType) {
                case MSG_FROM:
                case MSG_TO:
                    tv_chatcontent = itemView.findViewById(R.id.tv_chatcontent);
                    break;
                case RED_FROM:
                case RED_TO:
                    iv_hongbao = itemView.findViewById(R.id.iv_hongbao);
                    break;
                case PIC_FROM:
                case PIC_TO:
                    iv_pic = itemView.findViewById(R.id.iv_pic);
                    break;
                case VIDEO_FROM:
                case VIDEO_TO:
                    video_iv = itemView.findViewById(R.id.video_iv);
                    break;
                case VOICE_FROM:
                case VOICE_TO:
                    iv_voice = itemView.findViewById(R.id.iv_voice);
                    reBubble = itemView.findViewById(R.id.bubble);
                    tvDuration = itemView.findViewById(R.id.tv_length);
                    break;
                case TRANSFORM_FROM:
                case TRANSFORM_TO:
                    iv_tran = itemView.findViewById(R.id.iv_tran);
                    tv_title = itemView.findViewById(R.id.tv_title);
                    tv_money = itemView.findViewById(R.id.tv_money);
                    tv_info = itemView.findViewById(R.id.tv_info);
                    break;
                case MAP_FROM:
                case MAP_TO:

                    tv_map = itemView.findViewById(R.id.tv_address);
                    ivmap = itemView.findViewById(R.id.map);
                    break;
            }

        }
    }


}
