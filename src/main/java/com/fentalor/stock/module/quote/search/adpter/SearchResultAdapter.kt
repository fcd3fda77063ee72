/*
 * Turns a mixed list of search results into rows by pairing each result class with a layout and a
 * bind method that fills that layout from the item. Text that can contain the search term goes
 * through highlightKeyword, which colors every case-insensitive match of the term stored by
 * setKeyword. Because of this, setKeyword has to run before rows are bound for a new term to show.
 * Row taps and favourite-icon taps are not handled here. Each bind method forwards them, with its
 * bound item, to the SearchItemListener given to the constructor.
 */
package com.fentalor.stock.module.quote.search.adpter

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.airbnb.lottie.LottieAnimationView
import com.fentalor.stock.R
import com.fentalor.stock.module.information.views.TextEllipsizeUtils
import com.fentalor.stock.module.quote.search.api.SearchResponse
import com.fentalor.stock.module.quote.search.bean.SearchItemTitle
import com.fentalor.stock.utils.HtmlUtils
import com.fentalor.stock.utils.ImageLoader
import com.fentalor.stock.utils.ResourceUtils
import com.fentalor.stock.views.YLCircleImageView
import com.fentalor.stock.views.recycler.SlimAdapter
import com.fentalor.stock.views.recycler.inject.IViewInjector
import com.yx.basic.utils.DateUtil

import java.util.Locale
import java.util.regex.Pattern

import searchitem.FooterItem
import searchitem.SearchItem
import searchitem.SpaceItem

class SearchResultAdapter(private val listener: SearchItemListener) : SlimAdapter() {

    /**
     * Search term used for highlighting. Null turns highlighting off. Spans are built at bind
     * time, so rows bound earlier keep the coloring from whatever term was set then.
     */
    private var keyword: String? = null

    /**
     * Receives every click from every row type. onLikeClick gets the item's isOpt as it is at
     * click time, and the adapter never changes isOpt itself, so the caller decides whether to add
     * or remove.
     */
    interface SearchItemListener {
        fun onItemClick(item: SearchItem, injector: IViewInjector)
        fun onLikeClick(isOpt: Boolean, item: SearchItem)
    }

    init {
        // Footer and spacer rows are layout only, so their binders are left empty.
        register(R.layout.search_footer_layout, FooterItem::class.java,) { data, injector -> }
        register(R.layout.search_item_title, SearchItemTitle::class.java) { data: SearchItemTitle, injector ->
            bindTitle(data, injector)
        }
        register(R.layout.search_item_symbol, SearchResponse.SymbolBean::class.java,) { data, injector ->
            bindSymbol(data, injector)
        }
        register(R.layout.search_item_strategy, SearchResponse.StrategyBean::class.java,) { data, injector ->
            bindStrategy(data, injector)
        }
        register(R.layout.search_item_etf, SearchResponse.OtcFundBean::class.java,) { data, injector ->
            bindOtcFund(data, injector)
        }
        register(R.layout.search_item_news, SearchResponse.NewsBean::class.java,) { data, injector ->
            bindNews(data, injector)
        }
        register(R.layout.search_item_live, SearchResponse.LiveBean::class.java,) { data, injector ->
            bindLive(data, injector)
        }
        register(R.layout.search_item_post, SearchResponse.PostBean::class.java,) { data, injector ->
            bindPost(data, injector)
        }
        register(R.layout.search_item_user, SearchResponse.UserBean::class.java,) { data, injector ->
            bindUser(data, injector)
        }
        register(R.layout.search_item_help, SearchResponse.HelpBean::class.java,) { data, injector ->
            bindHelp(data, injector)
        }
        register(R.layout.search_item_question, SearchResponse.Question::class.java,) { data, injector ->
            bindQuestion(data, injector)
        }
        register(R.layout.search_item_space, SpaceItem::class.java) { data, injector -> }
    }


    private fun bindStrategy(data: SearchResponse.StrategyBean, injector: IViewInjector) {
        // Both the name and the brief are highlighted, so a match in either field is colored.
        injector.text(R.id.tv_strategy_name, highlightKeyword(data.name))
        injector.text(R.id.tv_strategy_desc, highlightKeyword(data.brief))
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    private fun bindTitle(data: SearchItemTitle, injector: IViewInjector) {
        injector.text(R.id.tv_title, data.title)
        // The arrow next to the title follows whatever visibility value the title item reports.
        injector.visibility(R.id.iv_next, data.visibility())
        injector.findViewById<View>(R.id.tv_title)
        injector.itemView().setOnClickListener { listener.onItemClick(data, injector) }
    }

    private fun bindOtcFund(data: SearchResponse.OtcFundBean, injector: IViewInjector) {
        injector.text(R.id.tv_etf_name, highlightKeyword(data.name))
        injector.text(R.id.tv_etf_code, highlightKeyword(data.symbol))
        // The icon is chosen from isOpt only when the row is bound. After the caller flips isOpt,
        // the icon changes only once the row is bound again.
        injector.image(R.id.iv_like ,if (data.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal)
        val tvEtfType = injector.findViewById(R.id.tv_etf_type) as TextView
        // Each branch sets visibility explicitly, so a label from an earlier binding does not
        // remain when this fund has no name.
        if (data.otcFundName == null) {
            tvEtfType.visibility = View.GONE
        } else {
            tvEtfType.visibility = View.VISIBLE
            tvEtfType.text = data.otcFundName
        }
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
        injector.clicked(R.id.iv_like) { listener.onLikeClick(data.isOpt, data)}
    }

    /**
     * Checks run in a fixed order. A null keyword returns the text unchanged, even when it is
     * empty. Empty text returns an empty builder. An empty keyword returns the text with no spans.
     * Any exception during matching or styling yields empty text, so the field is blank rather
     * than the bind failing.
     */
    private fun highlightKeyword(text: String): SpannableStringBuilder {
        try {
            if (keyword == null) {
                return SpannableStringBuilder(text)
            }
            if (TextUtils.isEmpty(text)) {
                return SpannableStringBuilder("")
            }
            val spannableStringBuilder = SpannableStringBuilder(text)
            if (TextUtils.isEmpty(keyword)) {
                return spannableStringBuilder
            }
            // the keyword is matched as literal text
            val matcher =
                Pattern.compile(Pattern.quote(keyword), Pattern.CASE_INSENSITIVE).matcher(spannableStringBuilder)
            // Every match gets its own new span. For example, text "Apple Apps" with keyword "app"
            // colors indices 0–3 and 6–9. SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at a
            // match's edges from taking the color.
            while (matcher.find()) {
                val start = matcher.start()
                val end = matcher.end()
                spannableStringBuilder.setSpan(
                    ForegroundColorSpan(ResourceUtils.getColor(R.color.colorAccent)),
                    start,
                    end,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            return spannableStringBuilder
        } catch (e: Exception) {
            return SpannableStringBuilder("")
        }
    }

    private fun bindHelp(data: SearchResponse.HelpBean, injector: IViewInjector) {
        injector.text(R.id.tv_title, highlightKeyword(data.title))
        injector.text(R.id.tv_content, highlightKeyword(data.content))
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    private fun bindSymbol(data: SearchResponse.SymbolBean, injector: IViewInjector) {
        injector.text(R.id.tv_stock_name, highlightKeyword(data.name))
        var code: String
        // For example, symbol "700" with market "hk" gives "700.HK". When isUSStockOpt is true,
        // the symbol is shown without a suffix. Locale.ROOT keeps the upper-casing the same
        // whatever the device language.
        code = if (data.isUSStockOpt()) {
            data.symbol
        } else {
            java.lang.String.format(
                "%s%s%s",
                data.symbol,
                ".",
                data.market.uppercase(Locale.ROOT)
            )
        }
        // The code is highlighted as well, so a search by ticker colors the code, not only the
        // name.
        injector.text(R.id.tv_stock_code, highlightKeyword(code))
        injector.image(R.id.iv_like , if (data.isOpt) R.drawable.ic_search_like else R.drawable.ic_search_like_normal)
        // Passes the isOpt value as read when tapped, not as it was when the row was bound.
        injector.clicked(R.id.iv_like) {
            listener.onLikeClick(data.isOpt, data)
        }
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }


    private fun bindLive(data: SearchResponse.LiveBean, injector: IViewInjector) {
        injector.text(R.id.tv_title, highlightKeyword(data.title))
        injector.text(R.id.tv_user_name, highlightKeyword(data.speakerName))
        // The auth badge is hidden with GONE rather than left as it was, so it never carries over
        // from another speaker.
        injector.visibility(R.id.iv_auth, if (data.authUser) View.VISIBLE else View.GONE)
        injector.text(R.id.tv_date, DateUtil.newsDateFormat(data.dataStr))
        //图片
        val ivLiveCover =
            injector.findViewById(R.id.iv_live_cover) as YLCircleImageView

        val ivAvatar = injector.findViewById(R.id.iv_avatar) as ImageView
        ivLiveCover.setCircle(true)
        ImageLoader.load(ivLiveCover.context, data.coverImg, R.drawable.placeholder_disscuss_white, ivLiveCover)
        ImageLoader.loadAvatar(ivAvatar.context, data.speakerAvatar, ivAvatar, R.drawable.placeholder_avatar)

        val llLiveState =
            injector.findViewById(R.id.ll_live_state) as LinearLayout
        val tvState =
            injector.findViewById(R.id.tv_state) as TextView

        llLiveState.visibility = View.VISIBLE
        // live status: 1 preview, 2 and 3 playing, 4 finished, 5 playback
        when (data.liveStatus) {
            1 -> {
                // This repeats the visibility already set just above, through the injector.
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.live_preview)
                llLiveState.setBackgroundResource(R.drawable.bg_announce_tag)
            }
            2, 3 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.playing)
                llLiveState.setBackgroundResource(R.drawable.bg_playing_tag)
            }
            5 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.playback)
                llLiveState.setBackgroundResource(R.drawable.bg_feed_play_back)
            }
            4 -> {
                injector.visibility(R.id.ll_live_state, View.VISIBLE)
                tvState.text = ResourceUtils.getString(R.string.live_finish)
                llLiveState.setBackgroundResource(R.drawable.bg_feed_play_back)
            }
            else -> llLiveState.visibility = View.GONE
        }

        //time
        val tvLiveDuration =
            injector.findViewById(R.id.tv_live_duration) as TextView
        // Only status 5 shows the duration text. Every other status hides it, so a value set by an
        // earlier binding is not left visible.
        when (data.liveStatus) {
            5 -> {
                tvLiveDuration.visibility = View.VISIBLE
                tvLiveDuration.text = data.durationText
            }
            else -> tvLiveDuration.visibility = View.GONE
        }

        //play icon
        val lottiePlay =
            injector.findViewById(R.id.lottie_play) as LottieAnimationView
        // Statuses 2 and 3 make the animation visible and start it. Any other status hides and
        // cancels it, so an animation started by an earlier binding does not keep running under a
        // finished or preview badge.
        when (data.liveStatus) {
            2, 3 -> {
                lottiePlay.visibility = View.VISIBLE
                lottiePlay.playAnimation()
            }
            else -> {
                lottiePlay.visibility = View.GONE
                lottiePlay.cancelAnimation()
            }
        }
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    /**
     * The title is highlighted. The source line is plain text joining the source and the formatted
     * timestamp with a middle dot.
     */
    private fun bindNews(data: SearchResponse.NewsBean, injector: IViewInjector) {
        injector.text(R.id.tv_news_title, highlightKeyword(data.title))
        injector.text(
            R.id.tv_news_source,
            "${data.source} · ${DateUtil.newsDateFormat(data.timestamp)}"
        )
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    private fun bindQuestion(data: SearchResponse.Question, injector: IViewInjector) {
        // Question rows show only their content, highlighted, and pass the question to onItemClick
        // on tap.
        injector.text(R.id.tvContent, highlightKeyword(data.content))
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    private fun bindUser(data: SearchResponse.UserBean, injector: IViewInjector) {
        // The nickname is highlighted so searches by user name show the match. The avatar falls
        // back to the placeholder drawable.
        injector.text(R.id.tv_user_name, highlightKeyword(data.nickname))
        val ivAvatar = injector.findViewById(R.id.iv_avatar) as ImageView
        ImageLoader.loadAvatar(ivAvatar.context, data.avatar, ivAvatar, R.drawable.placeholder_avatar)
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    private fun bindPost(data: SearchResponse.PostBean, injector: IViewInjector) {
        val tvTitle = injector.findViewById(R.id.tv_title) as TextView
        // Type 5 posts render their content as HTML in the title view with no keyword
        // highlighting, pass that view to TextEllipsizeUtils with 3, and hide the content view.
        // Every other type highlights the title and the content separately and shows the content
        // view again, since an earlier binding may have hidden it.
        if (data.postType == 5) {
            tvTitle.text = HtmlUtils.fromHtml(data.content)
            TextEllipsizeUtils.ellipsize(tvTitle, 3)
            injector.visibility(R.id.tv_content, View.GONE)
        } else {
            tvTitle.text = highlightKeyword(data.title)
            injector.visibility(R.id.tv_content, View.VISIBLE)
            injector.text(R.id.tv_content, highlightKeyword(data.content))
        }
        // The date, author and avatar are set the same way whatever the post type.
        injector.text(R.id.tv_date, DateUtil.newsDateFormat(data.dataStr))
        // The creator's nickname is highlighted too, so a search by author name colors it in post
        // rows.
        injector.text(R.id.tv_user_name, highlightKeyword(data.creatorNick))
        val ivAvatar = injector.findViewById(R.id.iv_avatar) as ImageView
        ImageLoader.loadAvatar(ivAvatar.context, data.creatorAvatar, ivAvatar, R.drawable.placeholder_avatar)
        injector.itemView().setOnClickListener{ listener.onItemClick(data, injector) }
    }

    /**
     * Only stores the term for later binds. It does not rebind or refresh rows that are already
     * showing.
     */
    fun setKeyword(keyword: String?) {
        this.keyword = keyword
    }
}
