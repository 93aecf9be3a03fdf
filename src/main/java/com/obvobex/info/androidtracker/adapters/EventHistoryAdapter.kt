/*
 * Shows a timeline of tracker events in a RecyclerView with sticky headers, using three row
 * layouts: headers, plain event rows (single or grouped), and check-in/custom-event rows. Check-in
 * and custom-event rows first bind from the event itself, then load their details, POI and group
 * from the database on a main-thread coroutine scope. The loaded details are cached in
 * eventsWithGroup by tracker event id, so later binds of the same event fill the row at once. POI
 * group lookup maps are filled once, asynchronously, when the adapter is built. populateCheckIn
 * and populateCustomEvent both feed the shared populateEvent renderer, and setData swaps the list
 * and redraws everything.
 */
package com.obvobex.info.androidtracker.adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.net.Uri
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler
import com.squareup.picasso.Picasso
import com.obvobex.info.androidtracker.Log
import com.obvobex.info.androidtracker.PoiModule
import com.obvobex.info.androidtracker.R
import com.obvobex.info.androidtracker.db.AppDB
import com.obvobex.info.androidtracker.db.CheckIn
import com.obvobex.info.androidtracker.db.CustomEventEntity
import com.obvobex.info.androidtracker.db.toCustomEventReason
import com.obvobex.info.androidtracker.dialogs.toCustomEventReasonIconRes
import com.obvobex.info.androidtracker.library.PoiGroup
import com.obvobex.info.androidtracker.library.toPoiGroupEntity
import com.obvobex.info.androidtracker.models.CustomEventReason
import com.obvobex.info.androidtracker.models.ListEvent
import com.obvobex.info.androidtracker.models.ListEventHeader
import com.obvobex.info.androidtracker.models.TrackerEvent
import info.obvobex.formslib.utils.getScaledBitmapFromUri
import info.obvobex.lib.jobs.parseColor
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.find

/**
 * [RecyclerView.Adapter] for history events
 */
class EventHistoryAdapter(
    private val mContext: Context,
    private var listEvents: List<ListEvent>,
    val mClickListener: EventClickListener? = null
) : RecyclerView.Adapter<EventHistoryAdapter.BaseViewHolder>(), StickyHeaderHandler {

    /**
     * Keyed by group server id. Filled asynchronously by init, so until that finishes every lookup
     * returns null and rows loaded before then show no group.
     */
    var poiGroupsById: Map<Long, PoiGroup> = emptyMap()
    /**
     * Keyed by group local id; used only when the POI has no server group id.
     */
    var poiGroupsByLocalId: Map<Long, PoiGroup> = emptyMap()

    /**
     * Loaded details keyed by tracker event id. Written on the main thread by
     * loadCheckIn/loadCustomEvent and read in EventViewHolder.bind, so a rebound row skips the
     * database. Nothing in this adapter removes entries, including setData.
     */
    val eventsWithGroup = HashMap<Long, EventWithGroup>()

    /**
     * Every database load is launched here, so code after each withContext(Dispatchers.IO) block
     * runs back on the main thread and may touch views and the shared maps.
     */
    private val loadCheckinScope = MainScope()

    private val poiModule = PoiModule(mContext)
    private val poiRepository = poiModule.poiRepository
    private val poiGroupRepository = poiModule.poiGroupRepository
    private val checkInDao = AppDB.getInstance(mContext).checkInDao()
    private val customEventsDao = AppDB.getInstance(mContext).customEventDao()
    private val customEventReasonsDao = AppDB.getInstance(mContext).customEventReasonsDao()

    /**
     * Entries whose toPoiGroupEntity() is null are dropped. Groups without a serverId appear only
     * in the local-id map. With duplicate keys, associateBy keeps the last group.
     */
    init {
        loadCheckinScope.launch {

            val poiGroups = poiGroupRepository.getPoiGroups()
            poiGroupsById = poiGroups
                .mapNotNull { it.toPoiGroupEntity() }
                .filter { it.serverId != null }
                .associateBy { it.serverId!! }
            poiGroupsByLocalId = poiGroups
                .mapNotNull { it.toPoiGroupEntity() }
                .associateBy { it.localId }

        }
    }

    /**
     * Parent job shared by every coroutine scope that loadImg creates.
     */
    private val loadImgTask = Job()

    /**
     * onEventClick comes from BaseViewHolder.onClick; onPhotoClick comes from populateEvent with
     * the photo path and the POI name, or an empty string when the name is null.
     */
    interface EventClickListener {
        fun onEventClick(listEvent: ListEvent)
        fun onPhotoClick(path: String, poiName: String = "")
    }

    /**
     * The sticky-header library reads the same list the adapter binds, so setData changes both
     * together.
     */
    override fun getAdapterData() = listEvents

    /**
     * Ordinals are the RecyclerView view-type ints: getItemViewType returns ListEvent.type.ordinal
     * and onCreateViewHolder turns it back with Type.values(). TOP/MIDDLE/BOTTOM/SINGLE decide
     * which timeline connector lines a row shows.
     */
    enum class Type {
        HEADER,
        ITEM_MIDDLE,
        ITEM_TOP,
        ITEM_BOTTOM,
        ITEM_SINGLE,
        EVENT_MIDDLE,
        EVENT_TOP,
        EVENT_BOTTOM,
        EVENT_SINGLE,
    }

    /**
     * HEADER gets a plain BaseViewHolder, the four EVENT_* types get EventViewHolder on the
     * check-in layout, and every ITEM_* type gets ListEventViewHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {

        return (LayoutInflater.from(parent.context).run {
            if (viewType == Type.HEADER.ordinal)
                inflate(R.layout.event_history_header_item, parent, false).run { BaseViewHolder(this) }
            else {
                if (viewType == Type.EVENT_MIDDLE.ordinal || viewType == Type.EVENT_TOP.ordinal || viewType == Type.EVENT_BOTTOM.ordinal || viewType == Type.EVENT_SINGLE.ordinal)
                    inflate(R.layout.event_history_check_in_item, parent, false).run { EventViewHolder(this, Type.values()[viewType]) }
                else
                    inflate(R.layout.event_history_item, parent, false).run { ListEventViewHolder(this, Type.values()[viewType]) }
            }
        })
    }

    /**
     * Dispatches to whichever bind override the holder created in onCreateViewHolder provides.
     */
    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        val event = listEvents[position]
        holder.bind(event)
    }

    override fun getItemViewType(position: Int): Int {
        val event = listEvents[position]
        return event.type.ordinal
    }

    override fun getItemCount(): Int {
        return listEvents.size
    }

    /**
     * [BaseViewHolder] is the super class holding common view elements
     */
    open inner class BaseViewHolder(mView: View) : RecyclerView.ViewHolder(mView), View.OnClickListener {

        /**
         * Each of the three layouts needs a view with id title, because all holders inherit this
         * lookup.
         */
        val title: TextView = mView.find(R.id.title)

        override fun toString(): String {
            return super.toString() + " '" + title.text + "'"
        }

        /**
         * adapterPosition is NO_POSITION while the item is being removed or laid out again, and
         * such clicks are ignored. Only ListEventViewHolder and EventViewHolder register this
         * listener, so header rows don't respond.
         */
        override fun onClick(v: View) {
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            val event = listEvents[position]
            (mClickListener)?.onEventClick(event)
        }

        /**
         * Sets the title only for headers; subclasses override this for their own rows.
         */
        open fun bind(listEvent: ListEvent) {
            if (listEvent is ListEventHeader) {
                val listHeader: ListEventHeader = listEvent
                title.text = listHeader.headerTitle
            }
        }

    }

    inner class ListEventViewHolder(val view: View, val type: Type) : BaseViewHolder(view) {
        val subtitle: TextView = view.find(R.id.subtitle)
        private val subtitle2: TextView = view.find(R.id.subtitle2)
        val icon: ImageView = view.find(R.id.imgStatus)
        private val arrow: ImageView = view.find(R.id.imgArrow)
        private val lineTop: View = view.find(R.id.lineTop)
        private val lineBottom: View = view.find(R.id.lineBottom)
        private val pendingTag: LinearLayout = view.find(R.id.pendingTag)
        private val pendingText: TextView = view.find(R.id.txtUploadPending)
        private val pendingProgress : ProgressBar = view.find(R.id.uploadPendingProgress)

        init {
            view.setOnClickListener(this)
        }

        /**
         * Handles two cases: a single event (singleItem with a non-null event) or a grouped row
         * with subEvents. If neither holds, only the connector lines are updated and the other
         * views keep their recycled contents.
         */
        override fun bind(listEvent: ListEvent) {

            // A new formatter per bind shows the time of day in the device locale, such as
            // 14:05:09.
            val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            val event = listEvent.event

            if (listEvent.singleItem && event != null) {
                title.text = TrackerEvent.eventDescription(mContext,event)
                subtitle.text = dateFormat.format(
                    Date(event.timestamp)
                )
                icon.setImageResource(TrackerEvent.getIcon(event.type))
                arrow.visibility = View.GONE
                subtitle2.visibility = View.GONE
                // Error shows a red pill with no spinner, pending shows a warning pill with a
                // spinner, and any other status hides the pill.
                when(event.status){
                    TrackerEvent.STATUS_ERROR -> {
                        pendingTag.visibility = View.VISIBLE
                        pendingTag.setBackgroundResource(R.drawable.pill_red)
                        pendingText.text = mContext.getText(R.string.error)
                        pendingProgress.visibility = View.GONE
                    }

                    TrackerEvent.STATUS_PENDING -> {
                        pendingTag.visibility = View.VISIBLE
                        pendingTag.setBackgroundResource(R.drawable.pill_warning)
                        pendingText.text = mContext.getText(R.string.upload_pending)
                        pendingProgress.visibility = View.VISIBLE
                    }

                    else -> {
                        pendingTag.visibility = View.GONE
                    }
                }
                // Extras add a second info line. The icon falls back to the hourglass drawable,
                // and the status icon is tinted with extrasColor; when that is null the tint is
                // cleared.
                if (listEvent.extrasText != null) {
                    view.findViewById<LinearLayout>(R.id.extrasLayout).visibility = View.VISIBLE
                    view.findViewById<TextView>(R.id.extras_text).text = listEvent.extrasText
                    view.findViewById<AppCompatImageView>(R.id.extras_icon).setImageDrawable(
                        AppCompatResources.getDrawable(mContext, listEvent.extrasIcon ?: R.drawable.ic_hourglass_empty_gray_18)
                    )

                    icon.imageTintList = listEvent.extrasColor?.let { ColorStateList.valueOf(it.parseColor(mContext)) }
                }else{
                    // Resetting extras and tint here matters because a recycled holder may still
                    // carry them from an earlier single event.
                    view.findViewById<LinearLayout>(R.id.extrasLayout).visibility = View.GONE
                    icon.imageTintList = null
                }

            }

            else if (listEvent.subEvents.isNotEmpty()) {
                // The code reads subEvents[0] as the latest event (title, icon, end time) and the
                // last element as the earliest (start time). For example, with three sub-events at
                // 10:10, 10:05 and 10:00 in that order, subtitle shows 10:00, subtitle2 shows
                // 10:10 and the title ends with " (3)".
                arrow.visibility = View.VISIBLE
                subtitle2.visibility = View.VISIBLE
                view.findViewById<LinearLayout>(R.id.extrasLayout).visibility = View.GONE
                icon.imageTintList = null
                val lastEvent = listEvent.subEvents[0]
                val firstEvent = listEvent.subEvents[listEvent.subEvents.size - 1]
                title.text = TrackerEvent.eventDescription(mContext,lastEvent) + " (${listEvent.subEvents.size})"
                subtitle.text = dateFormat.format(
                    Date(firstEvent.timestamp)
                )
                subtitle2.text = dateFormat.format(
                    Date(lastEvent.timestamp)
                )

                icon.setImageResource(TrackerEvent.getIcon(lastEvent.type))

                // Pending takes priority: a group holding both a pending and an errored event
                // shows the pending pill.
                val hasError = listEvent.subEvents.any { evt -> evt.status == TrackerEvent.STATUS_ERROR }
                val hasPending = listEvent.subEvents.any { evt -> evt.status == TrackerEvent.STATUS_PENDING }
                if (hasPending) {
                    pendingTag.visibility = View.VISIBLE
                    pendingTag.setBackgroundResource(R.drawable.pill_warning)
                    pendingText.text = mContext.getText(R.string.upload_pending)
                    pendingProgress.visibility = View.VISIBLE
                }
                else if (hasError) {
                    pendingTag.visibility = View.VISIBLE
                    pendingTag.setBackgroundResource(R.drawable.pill_red)
                    pendingText.text = mContext.getText(R.string.error)
                    pendingProgress.visibility = View.GONE
                }
                else pendingTag.visibility = View.GONE
            }
            // INVISIBLE rather than GONE keeps the line's space, so icons stay aligned across
            // rows. TOP hides the upper line and BOTTOM the lower one, joining consecutive rows
            // into one timeline.
            when (listEvent.type) {
                Type.ITEM_TOP -> {
                    lineTop.visibility = View.INVISIBLE
                    lineBottom.visibility = View.VISIBLE
                }
                Type.ITEM_MIDDLE -> {
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.VISIBLE
                }
                Type.ITEM_BOTTOM -> {
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.INVISIBLE
                }
                else -> {
                    lineTop.visibility = View.INVISIBLE
                    lineBottom.visibility = View.INVISIBLE
                }
            }


        }
    }

    /**
     * Row for one check-in or custom event. Its detail views are internal so that populateEvent,
     * at adapter level, can fill them.
     */
    inner class EventViewHolder(view: View, val type: Type ) : BaseViewHolder(view) {
        private val time: TextView = view.find(R.id.txtTime)
        private val lineTop: View = view.find(R.id.lineTop)
        private val lineBottom: View = view.find(R.id.lineBottom)
        private val pendingTag : LinearLayout = view.find(R.id.pendingTag)
        private val pendingText: TextView = view.find(R.id.txtUploadPending)
        private val pendingProgress : ProgressBar = view.find(R.id.uploadPendingProgress)

        internal val groupName: TextView = view.find(R.id.group_name)
        internal val imgGroup: ImageView = view.find(R.id.imgGroup)
        internal val comment: TextView = view.find(R.id.comment)
        internal val commentIcon: ImageView = view.find(R.id.commentIcon)

        internal val statusIcon: AppCompatImageView = view.find(R.id.imgStatus)
        internal val imgMap: ImageView = view.find(R.id.imgMap)
        /**
         * Id of the event this holder currently shows. Async loads compare against it to avoid
         * painting a recycled holder with another event's data. It is -1 before the first bind.
         */
        private var boundEventId = -1L

        init {
            view.setOnClickListener(this)
        }

        override fun bind(listEvent: ListEvent) {

            val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            // EVENT_* rows must carry an event; a null event throws here.
            val event = listEvent.event!!
            val eventId = event.id
            val customEventId = event.customEventId
            val checkInId = event.checkInId
            // Set before any load is launched, so a load started for an earlier bind of this
            // holder sees a different id and doesn't populate.
            boundEventId = eventId

            title.text = TrackerEvent.eventDescription(mContext,event)
            time.text = dateFormat.format(
                Date(event.timestamp)
            )
            // Cache hit: fill synchronously. A custom event takes precedence over a check-in. An
            // entry with neither leaves the detail views as they were.
            if (eventsWithGroup.containsKey(event.id)) {
                val eventWithGroup = eventsWithGroup[eventId]!!

                val checkIn = eventWithGroup.checkIn
                val customEventEntity = eventWithGroup.customEvent
                val reason = eventWithGroup.customEventReason
                val group = eventWithGroup.group

                when {
                    customEventEntity != null -> populateCustomEvent(customEventEntity, group,  this,reason)
                    checkIn != null -> populateCheckIn(checkIn, group, this)
                    else -> {}
                }
            }
            else {
                // Cache miss: clear every detail view to its placeholder first, so the previous
                // event's comment, group or photo doesn't show while loading. Clearing the tag
                // also stops a pending loadImg from writing into this view.
                comment.visibility = View.GONE
                commentIcon.visibility = View.GONE
                groupName.visibility = View.GONE
                imgGroup.visibility = View.GONE
                Picasso.get().cancelRequest(imgMap)
                imgMap.tag = null
                imgMap.setImageResource(R.drawable.no_photo)
                imgMap.setOnClickListener(View.OnClickListener { })
                statusIcon.setImageDrawable(null)
                statusIcon.background = null
                when {
                    // -1 means "no linked record". The check-in id is tried first. Each bind that
                    // misses the cache launches a new query, even if one for the same id is still
                    // running.
                    checkInId != -1L -> loadCheckIn(eventId, checkInId)
                    customEventId != -1L -> loadCustomEvent(eventId, customEventId)
                    else -> {}
                }
            }



            when(event.status){
                TrackerEvent.STATUS_ERROR -> {
                    pendingTag.visibility = View.VISIBLE
                    pendingTag.setBackgroundResource(R.drawable.pill_red)
                    pendingText.text = mContext.getText(R.string.error)
                    pendingProgress.visibility = View.GONE
                }

                TrackerEvent.STATUS_PENDING -> {
                    pendingTag.visibility = View.VISIBLE
                    pendingTag.setBackgroundResource(R.drawable.pill_warning)
                    pendingText.text = mContext.getText(R.string.upload_pending)
                    pendingProgress.visibility = View.VISIBLE
                }

                else -> {
                    pendingTag.visibility = View.GONE
                }
            }

            // Only EVENT_* types reach this holder, so the empty else branch is never used by rows
            // built in onCreateViewHolder.
            when (listEvent.type) {
                Type.EVENT_TOP -> {
                    lineTop.visibility = View.INVISIBLE
                    lineBottom.visibility = View.VISIBLE
                }
                Type.EVENT_MIDDLE -> {
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.VISIBLE
                }
                Type.EVENT_BOTTOM -> {
                    lineTop.visibility = View.VISIBLE
                    lineBottom.visibility = View.INVISIBLE
                }
                Type.EVENT_SINGLE -> {
                    lineTop.visibility = View.INVISIBLE
                    lineBottom.visibility = View.INVISIBLE
                }
                else -> {}
            }

        }

        /**
         * Reads the custom event, its POI and its reason on the IO dispatcher. The reason is
         * looked up by reasonId and converted with toCustomEventReason(). All three come back as
         * one Triple.
         */
        private fun loadCustomEvent(trackerEventId: Long, customEventId: Long) {
            loadCheckinScope.launch {

                val (entity, poi, reason) = withContext(Dispatchers.IO) {
                    val entity = customEventsDao.getById(customEventId)
                    val poi = entity?.let { poiRepository.getPoi(it.poiIdLocal,it.poiId) }
                    val reason = entity?.let { customEventReasonsDao.getById(it.reasonId).let { it?.toCustomEventReason() } }
                    Triple(entity, poi, reason)
                }

                // If the entity is missing, nothing is cached, so the next bind queries again.
                if (entity != null) {
                    val localGroupId = poi?.localGroupId
                    val remoteGroupId = poi?.serverGroupId
                    // A server group id wins over a local one. A POI with localGroupId 5 and no
                    // server id uses poiGroupsByLocalId[5]. With serverGroupId 12 it uses
                    // poiGroupsById[12], and if that key is absent the result is null even when
                    // local id 5 would match.
                    val group = if (localGroupId != null) poiGroupsByLocalId[localGroupId]  else null
                    val group1 = if (remoteGroupId != null) poiGroupsById[remoteGroupId]  else group
                    val eventWithGroup = EventWithGroup(checkIn = null, customEvent = entity, group = group1, customEventReason = reason)
                    // The result is cached even if the holder has moved on, so the event's later
                    // bind fills at once; views update only when the holder still shows this
                    // event.
                    eventsWithGroup[trackerEventId] = eventWithGroup
                    if (boundEventId == trackerEventId) populateCustomEvent(entity, group1,  this@EventViewHolder, reason)
                }
            }
        }


        /**
         * Same flow as loadCustomEvent, but for check-ins: load the record and POI on IO, resolve
         * the group, cache it, and populate only while the holder is still bound to this event.
         */
        private fun loadCheckIn(trackerEventId: Long, checkInId: Long) {

            loadCheckinScope.launch {
                val (checkIn, poi) = withContext(Dispatchers.IO) {
                    val checkIn = checkInDao.loadById(checkInId)
                    val poi = checkIn?.let { poiRepository.getPoi(it.poiIdLocal,it.poiId) }
                    checkIn to poi
                }

                if (checkIn != null) {
                    val localGroupId = poi?.localGroupId
                    val remoteGroupId = poi?.serverGroupId
                    val group = if (localGroupId != null) poiGroupsByLocalId[localGroupId]  else null
                    val group1 = if (remoteGroupId != null) poiGroupsById[remoteGroupId]  else group
                    val eventWithGroup = EventWithGroup(checkIn = checkIn, customEvent = null, group = group1, customEventReason = null)
                    eventsWithGroup[trackerEventId] = eventWithGroup

                    if (boundEventId == trackerEventId) populateCheckIn(checkIn, group1, this@EventViewHolder)
                }
            }

        }
    }

    /**
     * Shared renderer for check-ins and custom events. It sets the comment, group badge, photo
     * thumbnail with its click handler, and the status icon with its background.
     */
    private fun populateEvent(
        comment: String?,
        photoPath: String?,
        poiGroup: PoiGroup?,
        poiName: String?,
        backgroundRes: Int,
        iconRes: Int,
        backgroundColorTint: Int?,
        eventViewHolder: EventViewHolder) {

        // TextUtils.isEmpty treats both null and "" as "no comment".
        if (TextUtils.isEmpty(comment)) {
            eventViewHolder.comment.visibility = View.GONE
            eventViewHolder.commentIcon.visibility = View.GONE
        } else {
            eventViewHolder.comment.text = comment
            eventViewHolder.comment.visibility = View.VISIBLE
            eventViewHolder.commentIcon.visibility = View.VISIBLE
        }

        if (poiGroup != null) {
            eventViewHolder.groupName.text = poiGroup.name
            // poiGroup.color must be a string Color.parseColor accepts, such as #RRGGBB; otherwise
            // the call throws.
            eventViewHolder.imgGroup.setColorFilter(Color.parseColor(poiGroup.color))
            eventViewHolder.groupName.visibility = View.VISIBLE
            eventViewHolder.imgGroup.visibility = View.VISIBLE
        }else{
            eventViewHolder.groupName.visibility = View.GONE
            eventViewHolder.imgGroup.visibility = View.GONE
        }

        // reset image in case it is recycled
        Picasso.get().cancelRequest(eventViewHolder.imgMap)
        // With no tag, any earlier loadImg for this view sees a mismatch and drops its bitmap.
        eventViewHolder.imgMap.tag = null
        eventViewHolder.imgMap.setImageResource(R.drawable.no_photo)
        eventViewHolder.imgMap.scaleType = ImageView.ScaleType.CENTER_CROP

        if (photoPath != null) {
            // Strings starting with "content:" are loaded by Picasso as URIs. Anything else is
            // treated as a file path and decoded by loadImg.
            if (photoPath.startsWith("content:")) {
                Picasso.get().load(Uri.parse(photoPath)).fit().centerCrop()
                    .into(eventViewHolder.imgMap)
            }
            else {
                loadImg(mContext, photoPath, eventViewHolder.imgMap)
            }
            // A listener is set on every path, including the no-op one below, so a recycled view
            // never keeps a click handler that opens another event's photo.
            eventViewHolder.imgMap.setOnClickListener(View.OnClickListener {
                mClickListener?.onPhotoClick(photoPath, poiName.orEmpty())
            })
        }
        else {
            eventViewHolder.imgMap.setOnClickListener(View.OnClickListener { })
        }

        eventViewHolder.statusIcon.setImageResource(iconRes)
        eventViewHolder.statusIcon.imageTintList = ColorStateList.valueOf(Color.WHITE)
        eventViewHolder.statusIcon.setBackgroundResource(backgroundRes)
        // A null tint clears any tint from an earlier bind, so check-in rows show their drawable's
        // own colour.
        eventViewHolder.statusIcon.backgroundTintList = backgroundColorTint?.let { return@let ColorStateList.valueOf(it) }

    }

    /**
     * The icon and background tint come from the reason. When the reason is null, null is passed
     * to toCustomEventReasonIconRes and parseColor, and their results are used.
     */
    fun populateCustomEvent(
        customEvent: CustomEventEntity,
        poiGroup: PoiGroup?,
        eventViewHolder: EventViewHolder,
        customEventReason: CustomEventReason?
    ) {

        populateEvent(
            comment = customEvent.comment,
            photoPath = customEvent.photoPath,
            poiGroup = poiGroup,
            poiName = customEvent.poiName,
            R.drawable.bg_event_24dp,
            iconRes = customEventReason?.iconId.toCustomEventReasonIconRes(),
            backgroundColorTint = customEventReason?.iconColor.parseColor(mContext),
            eventViewHolder= eventViewHolder
        )

    }

    fun populateCheckIn(
        checkIn: CheckIn,
        poiGroup: PoiGroup?,
        eventViewHolder: EventViewHolder
    ){

        // EFFECTIVE check-ins show a green thumb-up; any other type shows a red thumb-down.
        val (backgroundRes, iconRes) = if (checkIn.type == CheckIn.Type.EFFECTIVE) R.drawable.green_circle to R.drawable.ic_thumb_up_white_18dp else R.drawable.red_circle to R.drawable.ic_thumb_down_white_18dp

        populateEvent(
            comment = checkIn.comment,
            photoPath = checkIn.photoPath,
            poiGroup = poiGroup,
            poiName = checkIn.poiName,
            backgroundRes = backgroundRes,
            iconRes = iconRes,
            backgroundColorTint = null,
            eventViewHolder = eventViewHolder

        )
    }


    @Deprecated("use image uri")
    private fun loadImg(context: Context, path: String, imageView: ImageView) {
        // Each call makes a new scope on the main dispatcher under the shared loadImgTask job.
        val coroutineScope = CoroutineScope(Dispatchers.Main + loadImgTask)
        // The path goes in the tag before loading and is compared after decoding. If the view was
        // rebound to another path, or its tag cleared, in the meantime, the bitmap is dropped.
        imageView.tag = path
        coroutineScope.launch {
            val bmp = withContext(Dispatchers.IO) {
                val uri = Uri.fromFile(File(path))
                // Decode failures are logged and give null, so the no_photo placeholder stays.
                try {
                    getScaledBitmapFromUri(context, uri)
                } catch (e: Exception) {
                    Log.w("Failed to load event history image path=$path", e)
                    null
                }
            }
            bmp?.let { if (imageView.tag == path) imageView.setImageBitmap(it) }
        }
    }

    /**
     * Replaces the list and redraws every row. eventsWithGroup and the group maps are kept, so
     * events that reappear reuse their cached details.
     */
    fun setData(data : List<ListEvent>){
        listEvents = data
        notifyDataSetChanged()
    }

}
