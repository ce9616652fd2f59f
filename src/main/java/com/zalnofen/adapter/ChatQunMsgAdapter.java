/*
 * Renders a group chat's message list in a RecyclerView, turning each ChatMsgEntity into one of
 * fifteen row layouts. getItemViewType reads the entity's type string and its boolean direction
 * flag to pick a view-type code. onCreateViewHolder inflates the layout for that code, the
 * ViewHolder looks up only the views that layout needs, and onBindViewHolder fills them and
 * attaches click handlers that open detail screens, call the red-packet listener or start voice
 * playback. The list is shared by reference with whoever passed it in, and every add method
 * refreshes the whole view with notifyDataSetChanged. Voice rows read static playback state from
 * VoicePlayqqunClickListener, and markOpened writes a red packet's opened status to both the list
 * and ChatQunDaoOpe.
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
import com.zalnofen.activity.ImagePagerActivity;
import com.zalnofen.activity.MapDetailActivity;
import com.zalnofen.activity.QunHongbaoDetailActivity;
import com.zalnofen.activity.VideoActivity;
import com.zalnofen.constant.UrlConst;
import com.zalnofen.db.manage.ChatQunDaoOpe;
import com.zalnofen.entity.ChatMsgEntity;
import com.zalnofen.listener.HongbaoListener;
import com.zalnofen.listener.VoicePlayqqunClickListener;
import com.zalnofen.util.LogUtil;
import com.zalnofen.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

public class ChatQunMsgAdapter extends RecyclerView.Adapter<ChatQunMsgAdapter.ViewHolder> {
    private Context mContext;
    /**
     * The initializer is replaced by whatever list the constructor receives, so the adapter reads
     * and changes the caller's own list object. The one-argument constructor supplies a fresh
     * empty list instead.
     */
    private List<ChatMsgEntity> dataList=new ArrayList<>();
    // 文字
    private final int MSG_FROM = 1;
    /**
     * Each message kind has a FROM code, chosen when getMsgType() is true and inflating a
     * listitem_left* layout, and a TO code, chosen when it is false and inflating the matching
     * right-hand layout. The numbers only need to be distinct, because they are compared in
     * switches and in the ViewHolder constructor.
     */
    private final int MSG_TO = 0;
    // 红包
    private final int RED_FROM = 2;
    private final int RED_TO = 3;
    // 图片
    private final int PIC_FROM = 4;
    private final int PIC_TO = 5;
    // 视频
    private final int VIDEO_FROM = 6;
    private final int VIDEO_TO = 7;
    // 语音
    private final int VOICE_FROM = 8;
    private final int VOICE_TO = 9;
    // 转项
    private final int TRANSFORM_FROM = 10;
    private final int TRANSFORM_TO = 11;
    private final int MAP_FROM = 12;
    private final int MAP_TO = 13;
    /**
     * Chosen for type "0" whatever the direction flag is, and bound with text only.
     */
    private final int Sys = 14;

    /**
     * Set through setListener. A RED_FROM click on a packet that can still be grabbed calls it
     * without a null check, so setListener must run before such a row can be tapped.
     */
    private HongbaoListener hongbaoListener;
    private RequestOptions avatarOptions;
    private RequestOptions pictureOptions;
    private RequestOptions thumbnailOptions;
    private RequestOptions mapOptions;
    private AMap aMap;
    /**
     * Both constructors build the Glide options through the two-argument one, and
     * onBindViewHolder applies them.
     */
    public ChatQunMsgAdapter(Context context) {
        this(context, new ArrayList<ChatMsgEntity>());
    }

    public ChatQunMsgAdapter(Context context, List<ChatMsgEntity> dataList) {
        mContext = context;
        this.dataList = dataList;
        new RequestOptions().centerCrop();
        // These are the avatar options: high priority, with default_pic shown if loading fails.
        // pictureOptions is used for chat pictures and has no error image. thumbnailOptions is for
        // video thumbnails and mapOptions for map images.
        avatarOptions=RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.default_pic);
        new RequestOptions().centerCrop();
        pictureOptions=RequestOptions.priorityOf(Priority.HIGH);
        new RequestOptions().centerCrop();
        thumbnailOptions=RequestOptions.priorityOf(Priority.HIGH).error(R.mipmap.empty_photo);
        new RequestOptions().centerCrop();
        mapOptions=RequestOptions.priorityOf(Priority.HIGH).error(R.drawable.location2);
    }
    /**
     * Appends to the shared list and rebinds every visible row, not only the new ones.
     */
    public void addAllData(List<ChatMsgEntity> dataList){
        this.dataList.addAll(dataList);
        notifyDataSetChanged();
    }
    public void addData(ChatMsgEntity chatMsgEntity){

        this.dataList.add(chatMsgEntity);
        notifyDataSetChanged();
    }
    /**
     * Inserts at the given index and shifts later entries back by one. The index must lie between
     * 0 and size(), otherwise List.add throws IndexOutOfBoundsException.
     */
    public void addDatatofirst(ChatMsgEntity chatMsgEntity, int position){

        this.dataList.add(position, chatMsgEntity);
        notifyDataSetChanged();
    }
    /**
     * Empties the list without calling notifyDataSetChanged, so the RecyclerView keeps its old
     * rows until a later add method, or the caller, sends a notify.
     */
    public void clearData(){

       dataList.clear();
    }
    @Override
    public int getItemViewType(int position) {
        // Checks the type string first and then the direction flag, falling through in order. For
        // example, type "3" with getMsgType() false gives VOICE_TO, which inflates
        // listitem_rightvoice. Any type outside "0" to "7" falls back to MSG_FROM, so it shows as
        // a left text bubble. Because equals is called on getType(), a null type throws
        // NullPointerException here.
        return dataList.get(position).getType().equals("1") && dataList.get(position).getMsgType() ? MSG_FROM
                : dataList.get(position).getType().equals("1") && !dataList.get(position).getMsgType() ? MSG_TO
                : dataList.get(position).getType().equals("5") && dataList.get(position).getMsgType() ? RED_FROM
                : dataList.get(position).getType().equals("5") && !dataList.get(position).getMsgType() ? RED_TO
                : dataList.get(position).getType().equals("2") && dataList.get(position).getMsgType() ? PIC_FROM
                : dataList.get(position).getType().equals("2") && !dataList.get(position).getMsgType() ? PIC_TO
                : dataList.get(position).getType().equals("4") && dataList.get(position).getMsgType() ? VIDEO_FROM
                : dataList.get(position).getType().equals("4") && !dataList.get(position).getMsgType() ? VIDEO_TO
                : dataList.get(position).getType().equals("3") && dataList.get(position).getMsgType() ? VOICE_FROM
                : dataList.get(position).getType().equals("3") && !dataList.get(position).getMsgType() ? VOICE_TO
                : dataList.get(position).getType().equals("7") && dataList.get(position).getMsgType() ? TRANSFORM_FROM
                : dataList.get(position).getType().equals("7") && !dataList.get(position).getMsgType() ? TRANSFORM_TO
                :dataList.get(position).getType().equals("6") && dataList.get(position).getMsgType() ?  MAP_FROM
                : dataList.get(position).getType().equals("6") && !dataList.get(position).getMsgType() ?  MAP_TO
                :dataList.get(position).getType().equals("0") ?  Sys : MSG_FROM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // v stays null only for a code with no case below. Every code getItemViewType can return
        // has a case.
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
            case MAP_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_leftmap, parent, false);
                break;
            case MAP_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_rightmap, parent, false);
                break;
            case TRANSFORM_FROM:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_lefttransform, parent, false);
                break;
            case TRANSFORM_TO:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_righttransform, parent, false);
                break;

            case Sys:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_sysmsg, parent, false);
                break;
        }
        // The view type is passed on so the holder looks up only the ids that this layout
        // contains.
        return new ViewHolder(v, viewType);
    }
    String thumbpath="";
    @Override
    public void onBindViewHolder(final ViewHolder holder, final  int position) {
        // getDate() must be a decimal integer string, otherwise Long.parseLong throws
        // NumberFormatException and binding fails. The same value is both the timestamp and, for
        // voice rows, the id that is matched against the playing message.
        long stamp = Long.parseLong(dataList.get(position).getDate());
        String sendTime = TimeUtil.secondToTime(dataList.get(position).getDate());
        // Sets a first visibility from whether TimeUtil produced any text. The position branches
        // below may override it.
        if (!sendTime.equals("")) {
            holder.tv_sendtime.setText(sendTime);
            holder.tv_sendtime.setVisibility(View.VISIBLE);
        } else {
            holder.tv_sendtime.setVisibility(View.GONE);
        }
        // The first row keeps the visibility chosen above. If sendTime is not empty, its time is
        // always shown.
        if(position==0){

            if (!sendTime.equals("")) {
                holder.tv_sendtime.setText(sendTime);
                holder.tv_sendtime.setVisibility(View.VISIBLE);
            } else {
                holder.tv_sendtime.setVisibility(View.GONE);
            }
        }else if(position<dataList.size()-1) {
            if (!sendTime.equals("")) {
                long previousStamp = Long.parseLong(dataList.get(position - 1).getDate());
                // Integer division of the difference by 60, and the time is shown only when the
                // result is above 3. For example, stamps 1250 and 1000 give 250/60 = 4, so the
                // time shows. Stamps 1200 and 1000 give 200/60 = 3, so it is hidden.
                Long interval = (stamp - previousStamp) / 60;
                LogUtil.e("time" + interval);
                LogUtil.e("stamp2" + previousStamp);
                LogUtil.e("stamp1" + stamp);
                if (interval > 3) {
                    holder.tv_sendtime.setVisibility(View.VISIBLE);
                } else {
                    holder.tv_sendtime.setVisibility(View.GONE);
                }
            }
        }
        holder.tv_sendtime.setText(TimeUtil.secondToTime(dataList.get(position).getDate()));
        // The code is derived again from the position. The holder was created for this same code,
        // so the fields each case touches were looked up in its constructor.
        switch (getItemViewType(position)) {

            case MSG_FROM:
            case MSG_TO:
                // Avatar URLs are PICTURE_ADDRESS followed by the entity's head path.
                // avatarOptions shows default_pic if the load fails.
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                holder.tv_chatcontent.setText(dataList.get(position).getMessage());
            break;

            case RED_FROM:

                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                // Status "1" draws leftred1 and any other status draws leftred2. markOpened sets
                // "1", so a packet switches to leftred1 once it has been opened.
                if(dataList.get(position).getStatus().equals("1")){
                    holder.iv_hongbao.setBackgroundResource(R.drawable.leftred1);
                }else{
                    holder.iv_hongbao.setBackgroundResource(R.drawable.leftred2);
                }
                holder.iv_hongbao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                       // grabbable is 1 only when the status is neither "1" nor "2". For example,
                       // "0" gives 1&1=1, "1" gives 0&1=0, and "2" gives 1&0=0. Only grabbable=1
                       // goes to the listener; any other status opens the detail screen.
                       int grabbable=(!dataList.get(position).getStatus().equals("1")?1:0)&(dataList.get(position).getStatus().equals("2")?0:1);
                        if(grabbable!=0) {
                            // The listener gets the message id and the sender's user id. What
                            // happens next, such as grabbing the packet and later calling
                            // markOpened, is up to the listener.
                            hongbaoListener.onClick(dataList.get(position).getId(),dataList.get(position).getUserid());
                        }else {

                            // The detail screen receives the message id under the extra "id".
                            Intent intent = new Intent(mContext, QunHongbaoDetailActivity.class);
                            intent.putExtra("id",dataList.get(position).getId());
                            LogUtil.e("adpterhbid====" + dataList.get(position).getId() + "");
                            mContext.startActivity(intent);
                        }
                    }
                });

                break;
            case RED_TO:

                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                // Same drawable rule as RED_FROM, with the right-hand images.
                if(dataList.get(position).getStatus().equals("1")){
                    holder.iv_hongbao.setBackgroundResource(R.drawable.rightred1);
                }else{
                    holder.iv_hongbao.setBackgroundResource(R.drawable.rightred2);
                }
                holder.iv_hongbao.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Clicks on a RED_TO packet always open the detail screen, whatever its
                        // status; they never reach hongbaoListener.
                        Intent intent = new Intent(mContext, QunHongbaoDetailActivity.class);
                        LogUtil.e("adpterhbid====" + dataList.get(position).getId() + "");
                        intent.putExtra("id", dataList.get(position).getId());
                        mContext.startActivity(intent);
                    }
                });
                break;
            case VOICE_FROM:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                // getInfo() holds the duration as a decimal string and is truncated to whole
                // units. For example, "3.7" shows 3" and "0.5" gives 0, which hides the label. An
                // empty string skips this step, and a non-numeric string throws
                // NumberFormatException.
                String info=dataList.get(position).getInfo();
                LogUtil.e("length"+info);
                if(!info.equals("")) {
                    double length = Double.parseDouble(info);
                    int duration = (int)length;
                    if(duration > 0){
                        holder.tvDuration.setText(duration + "\"");
                        holder.tvDuration.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvDuration.setVisibility(View.INVISIBLE);
                    }
                }
                // The row animates only when the static playMsgId equals this entity's date string
                // and isPlaying is true. Otherwise it shows the still icon ad1. This is how a
                // rebind after playback starts or stops updates the icon.
                if(VoicePlayqqunClickListener.playMsgId != null && VoicePlayqqunClickListener.playMsgId.equals(dataList.get(position).getDate()) && VoicePlayqqunClickListener.isPlaying){
                    holder.iv_voice.setImageResource(R.anim.voice_from_icon);
                    AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv_voice.getDrawable();
                    voiceAnimation.start();
                }else{
                    holder.iv_voice.setImageResource(R.drawable.ad1);
                }

                holder.reBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        ChatMsgEntity entity = dataList.get(position);
                        // Each click builds a new VoicePlayqqunClickListener with direction "0",
                        // the icon view and this adapter, then forwards the click to it at once.
                        // The entity is read from the list at click time, not at bind time.
                        new VoicePlayqqunClickListener(entity,"0",  holder.iv_voice,ChatQunMsgAdapter.this,mContext).onClick(holder.reBubble);
                    }
                });
                break;
            case VOICE_TO:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                String toInfo=dataList.get(position).getInfo();
                // Same duration rule as VOICE_FROM.
                if(!toInfo.equals("")) {
                    double length = Double.parseDouble(toInfo);
                    int duration = (int)length;
                    if(duration > 0){
                        holder.tvDuration.setText(duration + "\"");
                        holder.tvDuration.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvDuration.setVisibility(View.INVISIBLE);
                    }
                }
                // Same playback check as VOICE_FROM, using the right-hand animation and the still
                // icon adj.
                if(VoicePlayqqunClickListener.playMsgId != null && VoicePlayqqunClickListener.playMsgId.equals(dataList.get(position).getDate()) && VoicePlayqqunClickListener.isPlaying){
                    holder.iv_voice.setImageResource(R.anim.voice_to_icon);
                    AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv_voice.getDrawable();
                    voiceAnimation.start();
                }else{
                    holder.iv_voice.setImageResource(R.drawable.adj);
                }
                holder.reBubble.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ChatMsgEntity entity = dataList.get(position);
                        // Same as the left-hand voice row, except that the direction argument is
                        // "1".
                        new VoicePlayqqunClickListener(entity,"1", holder.iv_voice,ChatQunMsgAdapter.this,mContext).onClick(holder.reBubble);
                    }
                });
                break;

            case PIC_FROM:

                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                // getMessage() holds the picture's path, which is appended to PICTURE_ADDRESS.
                // pictureOptions sets no error image.
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getMessage()).apply(pictureOptions).into(holder.iv_pic);

                // Captures the picture view's measured size as it is at bind time, and passes it
                // to the pager when the picture is clicked.
                final ImagePagerActivity.ImageSize imageSize = new ImagePagerActivity.ImageSize(holder.iv_pic.getMeasuredWidth(), holder.iv_pic.getMeasuredHeight());
                holder.iv_pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The pager gets a one-element list with this row's full picture URL,
                        // together with the adapter position.
                        List<String> photoUrls = new ArrayList<>();
                        photoUrls.add(UrlConst.PICTURE_ADDRESS + dataList.get(position).getMessage());
                        ImagePagerActivity.startImagePagerActivity(mContext, photoUrls, position, imageSize);
                    }
                });
                break;
            case PIC_TO:

                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
               Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getMessage()).apply(pictureOptions).into(holder.iv_pic);
                // Same as PIC_FROM: the size is captured at bind time and only this row's picture
                // goes to the pager.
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
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                // getMessage() holds "videoPath,thumbPath". An empty message loads no thumbnail
                // and sets no click handler.
                final String path=dataList.get(position).getMessage();
                LogUtil.e("path"+path);
                if(!"".equals(path)){
                    final String[] parts=path.split(",");
                    // For "v/a.mp4,v/a.jpg", thumbpath is PICTURE_ADDRESS+"v/a.jpg". With no
                    // comma, parts has one element, and thumbpath is the empty string for both
                    // Glide and VideoActivity.
                    final String thumbpath=parts.length>1?UrlConst.PICTURE_ADDRESS+parts[1]:"";
                    Glide.with(mContext).load(thumbpath).apply(thumbnailOptions).into(holder.video_iv);
                    holder.video_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(mContext, VideoActivity.class);
                            // The first field is the video itself, sent to VideoActivity as a full
                            // URL under "path" together with the thumbnail URL.
                            intent.putExtra("path",UrlConst.PICTURE_ADDRESS+parts[0]);
                            intent.putExtra("thumbpath",thumbpath);
                            mContext.startActivity(intent);
                        }
                    });
                }

                break;
            case VIDEO_TO:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                final String toPath=dataList.get(position).getMessage();
                LogUtil.e("path"+toPath);
                // Same "videoPath,thumbPath" handling as VIDEO_FROM.
                if(!"".equals(toPath)){
                    final String[] parts=toPath.split(",");
                    final String thumbpath=parts.length>1?UrlConst.PICTURE_ADDRESS+parts[1]:"";
                    Glide.with(mContext).load(thumbpath).apply(thumbnailOptions).into(holder.video_iv);
                    holder.video_iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent intent = new Intent(mContext, VideoActivity.class);
                            intent.putExtra("path",UrlConst.PICTURE_ADDRESS+parts[0]);
                            intent.putExtra("thumbpath",thumbpath);
                            mContext.startActivity(intent);
                        }
                    });
                }
                break;

            case MAP_FROM:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                // getMessage() holds "longitude,latitude,address,imagePath". For example,
                // "116.4,39.9,addr,map/x.png" splits into four fields, and three or fewer fields
                // leave the row unbound.
                String content = dataList.get(position).getMessage();
                final String[] coords = content.split(",");

                if (coords.length > 3) {
                    String longitude = coords[0];
                    String latitude = coords[1];
                    // These results are discarded, but a field that is not a number throws
                    // NumberFormatException here during binding, before any click handler or image
                    // is set.
                    Double.parseDouble(longitude);
                    Double.parseDouble(latitude);
                    holder.ivmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MapDetailActivity.class);
                            // MapDetailActivity receives the first field as a double under "jin"
                            // and the second under "wei".
                            intent.putExtra("jin", Double.parseDouble(coords[0]));
                            intent.putExtra("wei", Double.parseDouble(coords[1]));
                            mContext.startActivity(intent);
                        }
                    });


                    // The fourth field is the map snapshot path. mapOptions shows location2 if the
                    // load fails.
                    Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+coords[3]).apply(mapOptions).into(holder.ivmap);


                    // The third field is shown as the address text.
                    holder.tv_map.setText(coords[2]);
                }
                break;
            case MAP_TO:
                Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+dataList.get(position).getHead()).apply(avatarOptions).into(holder.iv_userhead);
                String toContent = dataList.get(position).getMessage();
                final String[] toCoords = toContent.split(",");

                // Same four-field format and parsing rule as MAP_FROM.
                if (toCoords.length > 3) {
                    String longitude = toCoords[0];
                    String latitude = toCoords[1];
                    Double.parseDouble(longitude);
                    Double.parseDouble(latitude);
                    holder.ivmap.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, MapDetailActivity.class);
                            intent.putExtra("jin", Double.parseDouble(toCoords[0]));
                            intent.putExtra("wei", Double.parseDouble(toCoords[1]));
                            mContext.startActivity(intent);
                        }
                    });
                    Glide.with(mContext).load(UrlConst.PICTURE_ADDRESS+toCoords[3]).apply(mapOptions).into(holder.ivmap);


                    holder.tv_map.setText(toCoords[2]);
                }
                break;
            case Sys:

                // System rows show only the message text, with no avatar or click handling.
                holder.tv_sys.setText(dataList.get(position).getMessage());
                break;
        }
    }


    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Every entry whose id equals msgid is marked, so duplicate ids are all set to "1". After
     * this, RED_FROM rows draw leftred1, and their clicks go to the detail screen instead of the
     * listener. getId() must be non-null for every entry, because equals is called on it.
     */
    public void markOpened(final String msgid) {
        for (int i = 0; i < dataList.size(); i++) {

            if(dataList.get(i).getId().equals(msgid)){

                dataList.get(i).setStatus("1");
                // Runs once for each matching entry, so the stored record is updated as many times
                // as there are matches.
                ChatQunDaoOpe.Updatezz(msgid);

            }
        }
        // Runs even when nothing matched, and rebinds all rows.
        notifyDataSetChanged();
    }
/**
 * Replaces any earlier listener. Only RED_FROM rows use it.
 */
public void setListener(HongbaoListener hongbaoListener){

    this.hongbaoListener=hongbaoListener;
}
    /**
     * Fields not used by the holder's view type stay null. onBindViewHolder touches only the
     * fields of the case it switches to.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_sendtime;
        public TextView tv_chatcontent, tv_sys, tv_map;
        public ImageView iv_userhead,ivmap;
        public ImageView iv_hongbao;
        public ImageView iv_pic;
        public ImageView video_iv;
        public ImageView iv_voice;
        public TextView tvDuration;
        public RelativeLayout reBubble;
        public ViewHolder(View itemView, int type) {
            super(itemView);
            // These two are looked up for every type. Binding writes tv_sendtime for every row, so
            // every layout, including the system-message one, must contain that id. iv_userhead is
            // left null in a layout without it, and the system case never uses it.
            tv_sendtime = itemView.findViewById(R.id.tv_sendtime);
            iv_userhead = itemView.findViewById(R.id.iv_userhead);
            // The branches mirror the view-type pairs, so a new message kind needs a code, a
            // getItemViewType branch, a layout case, a lookup branch here and a bind case.
            if (type == MSG_FROM || type == MSG_TO) {
                tv_chatcontent = itemView.findViewById(R.id.tv_chatcontent);
            } else if (type == RED_FROM || type == (RED_TO)) {
                iv_hongbao = itemView.findViewById(R.id.iv_hongbao);
            } else if (type == (PIC_FROM) || type == PIC_TO) {
                iv_pic = itemView.findViewById(R.id.iv_pic);// 图片
            }else if(type == VIDEO_FROM || type == VIDEO_TO) {
                video_iv = itemView.findViewById(R.id.video_iv);// 视频
            }else if(type == VOICE_FROM || type == VOICE_TO) {
                // Voice rows take clicks on the whole bubble layout, not on the icon, and also
                // need the duration label.
                iv_voice = itemView.findViewById(R.id.iv_voice);
                reBubble = itemView.findViewById(R.id.bubble);
                tvDuration = itemView.findViewById(R.id.tv_length);
            } else if (type == MAP_FROM || type == MAP_TO) {
                // Map rows need the address text and the snapshot image, which is also the click
                // target.
                tv_map = itemView.findViewById(R.id.tv_address);
                ivmap = itemView.findViewById(R.id.map);
            } else if (type == Sys) {

                tv_sys = itemView.findViewById(R.id.tv_sys);
            }
        }

    }
}
