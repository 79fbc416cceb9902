/*
 * Gives every page shared helpers: short toasts, debug logs tagged with the page's class, a push
 * of the login page onto the page stack, and a full-screen photo viewer. open_photos puts a
 * ViewPager inside a full-screen Dialog; the pager's adapter makes one ImageView per URL when that
 * page is needed and removes it when the pager drops it, and every image closes the same dialog on
 * tap.
 */
package com.selvirex.cn.common.base;

import android.app.Dialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.fastjson.JSONObject;
import com.qmuiteam.qmui.arch.QMUIFragment;
import com.selvirex.cn.R;
import com.selvirex.cn.fragment.LoginFragment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The base of the app's pages: toasts, debug logging, the way to the login page and the photo
 * viewer. Pages register on EventBus themselves.
 */
public abstract class BaseFragment extends QMUIFragment {

    public void toast_msg(String msg) {
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    public void console_debug(JSONObject data) {
        // The tag is the concrete subclass's simple name, so each page's logs can be filtered
        // apart; String.valueOf turns a null object into the text "null" instead of throwing.
        Log.d(getClass().getSimpleName(), String.valueOf(data));
    }

    public void toLogin() {
        startFragment(new LoginFragment());
    }

    /** Shows the photos full screen, starting at index; a tap closes the viewer. */
    public void open_photos(View from, int index, final ArrayList<String> urls) {
        // Final so that each image's tap listener, made later in instantiateItem, can dismiss this
        // dialog.
        final Dialog dialog = new Dialog(getContext(), android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(getContext());
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // Each page's key is the ImageView itself, returned by instantiateItem, so the
                // match is by identity.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                String url = urls.get(position);
                // A null or empty URL shows the placeholder without starting a network load.
                if (url != null && !url.isEmpty()) {
                    Picasso.get().load(url).placeholder(R.mipmap.loadimg).into(image);
                } else {
                    image.setImageResource(R.mipmap.loadimg);
                }
                image.setOnClickListener(v -> dialog.dismiss());
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter, because the pager ignores a page change while it has no adapter
        // or its adapter has no items.
        pager.setCurrentItem(index);
        dialog.setContentView(pager);
        dialog.show();
    }
}
