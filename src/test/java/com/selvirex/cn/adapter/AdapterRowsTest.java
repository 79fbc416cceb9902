/*
 * Robolectric tests that bind the comment, tag-grid, post-list and wallpaper adapters into a real
 * RecyclerView and check what their rows display. Each test parses its data inline as JSON, passes
 * it to an adapter, and lays the adapter out through AdapterSelectionTest.show. It then reads
 * views back by id or tag. setUp must run first: it creates the activity that every adapter and
 * list is given. The bind helper binds one holder to a chosen position, so the last two tests can
 * check that a reused holder drops children left over from an earlier bind.
 */
package com.selvirex.cn.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.selvirex.cn.R;
import com.selvirex.cn.view.IconView;
import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** What the rows show: comment replies and likes, and the three mended rows. */
@RunWith(RobolectricTestRunner.class)
public class AdapterRowsTest {

    AppCompatActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so the list that show()
        // sets as its content sits in a resumed activity.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Picasso.get() takes its context from this provider
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** Binds position into holder, as a RecyclerView does when it reuses the holder. */
    static <VH extends RecyclerView.ViewHolder> View bind(RecyclerView.Adapter<VH> adapter, VH holder, int position) {
        // This is the public call that RecyclerView itself makes when it binds. Calling it again
        // on the same holder gives the effect of recycling without any scrolling.
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    @Test
    public void aReplyLandsInItsCommentsBlockAndLikesRedraw() {
        // One comment with no replies and two likes, which the user has not liked. Its comment_ID
        // and top_parent are both 5, and its block is looked up below by the tag "parent5".
        CommentAdapter adapter = new CommentAdapter(activity, JSON.parseArray(
                "[{comment_ID:5,top_parent:5,comment_author:'a',comment_content:'c',faved:2,is_faved:0,avatar:'https://img.app.example/a.png',children:[]}]"));
        RecyclerView list = AdapterSelectionTest.show(activity, adapter);
        // A one-slot array, because a lambda can capture only effectively final locals; the
        // listener stores the item it receives.
        final JSONObject[] clicked = new JSONObject[1];
        adapter.setOnItemClickListener((view, position, item) -> clicked[0] = item);

        // as PostDetialFragment finds the block of a reply to comment 5
        LinearLayout block = list.findViewWithTag("parent5");
        JSONObject reply = JSON.parseObject("{comment_ID:9,top_parent:5,comment_author:'b',parent_author:'a',comment_content:'hi'}");
        // addsubcomment is expected to add exactly one row, formatted as author 回复
        // parent_author：content. A click on that row must hand back the very same reply object
        // (assertSame, not equality).
        adapter.addsubcomment(reply, block);
        assertEquals(1, block.getChildCount());
        TextView row = block.findViewById(R.id.comment_content_reply);
        assertEquals("b 回复 a：hi", row.getText().toString());
        row.performClick();
        assertSame(reply, clicked[0]);

        // The like view's tags must hold is_faved (0) as status and faved (2) as count from the
        // parsed row. set_voter is then expected to rewrite the count text and switch the icon to
        // R.string.laudon when is_faved becomes 1.
        View laud = list.findViewById(R.id.laud);
        assertEquals(0, laud.getTag(R.id.status));
        assertEquals(2, laud.getTag(R.id.count));
        TextView count = laud.findViewById(R.id.voter_count);
        IconView icon = laud.findViewById(R.id.voter_icon);
        adapter.set_voter(count, icon, JSON.parseObject("{faved:3,is_faved:1}"));
        assertEquals("3", count.getText().toString());
        assertEquals(activity.getString(R.string.laudon), icon.getText().toString());
    }

    @Test
    public void tagGridShowsThePostCount() {
        // A count of 7 should render as "7篇文章"; the row can be found only after the layout pass in
        // show().
        TagsGridAdapter adapter = new TagsGridAdapter(activity, JSON.parseArray("[{term_id:301,name:'开箱',count:7,is_collection:0}]"));
        RecyclerView list = AdapterSelectionTest.show(activity, adapter);
        assertEquals("7篇文章", ((TextView) list.findViewById(R.id.postcount)).getText().toString());
    }

    @Test
    public void aReusedPostRowWithoutTagsShowsNoTags() {
        // Row 0 has one tag, and row 1 has no tags key at all.
        PostListAdapter adapter = new PostListAdapter(activity, JSON.parseArray(
                "[{post_title:'a',time:'1天',tags:[{name:'开箱'}]},{post_title:'b',time:'2天'}]"));
        RecyclerView list = AdapterSelectionTest.show(activity, adapter);
        // A holder made directly rather than taken from the list, so the test decides which
        // positions it is bound to.
        PostListAdapter.RecyclerViewHolder holder = adapter.createViewHolder(list, 0);
        // Row 0 and then row 1 are bound to the same holder, so the tag container must go from 1
        // child to 0. Binding must therefore empty it even when the tags key is missing.
        assertEquals(1, ((ViewGroup) bind(adapter, holder, 0).findViewById(R.id.post_tags)).getChildCount());
        assertEquals(0, ((ViewGroup) bind(adapter, holder, 1).findViewById(R.id.post_tags)).getChildCount());
    }

    @Test
    public void aReboundWallpaperRowDoesNotRepeatItsCovers() {
        // One category row with two cover posts.
        JSONArray rows = JSON.parseArray("[{name:'星空',posts:[{post_title:'p1',img:'https://img.app.example/1.png'},"
                + "{post_title:'p2',img:'https://img.app.example/2.png'}]}]");
        WallpaperHotAdapter adapter = new WallpaperHotAdapter(activity, rows);
        RecyclerView list = AdapterSelectionTest.show(activity, adapter);
        WallpaperHotAdapter.RecyclerViewHolder holder = adapter.createViewHolder(list, 0);
        // The first bind fills the cover row. Binding the same position again must still leave 2
        // children, not 4.
        bind(adapter, holder, 0);
        assertEquals(2, ((ViewGroup) bind(adapter, holder, 0).findViewById(R.id.coverrow)).getChildCount());
    }
}
