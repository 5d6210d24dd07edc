/*
 * Builds and caches icon bitmaps: one base bitmap per type slot, small or full-size overlay badges
 * drawn on top of them, and resource ids for folder icons. loadIcons reads Settings, derives
 * iconSize, overlaySize and the badge offsets, and fills the icons array, which getIcon then hands
 * out. overlayIcon and drawFitted copy a base icon onto a new bitmap and draw a badge at offsetX
 * and offsetY. overlayIcon gets its badges through loadOverlay and the shared bitmapCache. All
 * state is static, so loadIcons must run before the sizes, offsets and slots hold values for the
 * current settings.
 */
package app.icons;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import app.settings.Settings;

import ui.helpers.UiUtils;

import com.google.firebase.R;
import com.mivivex.ziparchiver.rar7z.tool.Mime;

/**
 * Holds only static members, so every caller shares one set of sizes, offsets and bitmaps, and a
 * loadIcons call from any place changes what all later calls return.
 */
public class FileIconCache
{
    // Overlay drawables, indexed by overlay id - 1
    public static final int iconResIds[] =
                    {
                            R.drawable.notification_bg_normal_pressed,
                            R.drawable.notification_bg_normal,
                            R.drawable.notification_icon_background,
                            R.drawable.notification_template_icon_low_bg,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_camera,
                            android.support.v7.appcompat.R.drawable.tooltip_frame_dark,
                            android.support.v7.appcompat.R.drawable.tooltip_frame_light,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_download,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_home,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_music,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_notifications,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_phone,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_picture,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_podcast,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_ringtone,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_root,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_settings,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_storage,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_trash,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_video,
                            R.drawable.notification_tile_bg,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_framework,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_font,
                            R.drawable.notify_panel_notification_icon_bg,
                            R.drawable.notification_template_icon_bg,
                            com.mivivex.ziparchiver.rar7z.R.drawable.fs_encrypt,
                            android.support.v7.appcompat.R.drawable.abc_list_selector_disabled_holo_light,
                            android.support.v7.appcompat.R.drawable.abc_list_selector_holo_light,
                            com.mivivex.ziparchiver.rar7z.R.drawable.ic_play_circle
                    };
    /**
     * One bitmap per type slot, sized by Mime.TYPE_COUNT; loadIcons writes slots 0 to 27 only, and
     * a slot it has not written holds null.
     */
    public static final Bitmap[] icons = new Bitmap[Mime.TYPE_COUNT];
    /**
     * Overlay bitmaps keyed by overlay id. loadOverlay fills it lazily, and loadIcons clears it when
     * overlaySize changes.
     */
    public static final SparseArray<Bitmap> bitmapCache = new SparseArray<>();
    /**
     * Width and height of every base icon and of full-size overlays. It starts at
     * Settings.baseIconSize when the class loads, and loadIcons recomputes it.
     */
    public static int iconSize = Settings.baseIconSize;
    /**
     * Side length of small overlays. This initial quarter of iconSize holds only until loadIcons
     * replaces it with 0.4 times iconSize; for example, iconSize 80 gives 20 here but 32 after
     * loadIcons.
     */
    public static int overlaySize = iconSize/4;
    /**
     * Top-left position of small overlays on the base icon. Both offsets stay 0, the corner, until
     * loadIcons sets them for the active icon set.
     */
    public static int offsetX = 0;
    public static int offsetY = 0;

    /**
     * Any negative type falls back to slot 0. A value at or above icons.length throws
     * ArrayIndexOutOfBoundsException, and a slot loadIcons has not filled returns null.
     */
    public static Bitmap getIcon(int icon) {
        if (icon < 0)
            return icons[0];
        return icons[icon];
    }

    /**
     * Returns a drawable resource id, not a bitmap. The id is chosen first by Settings.iconSet (2,
     * 1, or anything else) and then by iconType from -2 to 10. Each set has its own fallback for
     * types it does not list, so an unknown type still yields an id. In the default set, type 10
     * also takes that fallback; for example, iconSet 0 with iconType 10 returns folder_default.
     */
    public static int getFolderIconId(int iconType) {
        switch (Settings.iconSet)
        {

            case 2:
                switch (iconType) {
                    case -2:
                        return android.support.v7.appcompat.R.drawable.abc_list_focused_holo;
                    case -1:
                        return android.support.v7.appcompat.R.drawable.abc_item_background_holo_light;
                    case 2:
                        return android.support.v7.appcompat.R.drawable.abc_item_background_holo_dark;
                    case 0:
                        return android.support.v7.appcompat.R.drawable.abc_list_pressed_holo_dark;
                    case 1:
                        return android.support.v7.appcompat.R.drawable.abc_list_longpressed_holo;
                    case 3:
                        return android.support.v7.appcompat.R.drawable.abc_ic_star_black_48dp;
                    case 4:
                        return android.support.v7.appcompat.R.drawable.abc_ic_star_half_black_36dp;
                    case 5:
                        return android.support.v7.appcompat.R.drawable.abc_ic_star_half_black_48dp;
                    case 6:
                        return android.support.v7.appcompat.R.drawable.abc_list_divider_material;
                    case 7:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.foldern_picture;
                    case 8:
                        return android.support.v7.appcompat.R.drawable.abc_list_pressed_holo_light;

                    case 9:
                        return android.support.v7.appcompat.R.drawable.abc_ic_voice_search_api_material;
                    case 10:
                        return android.support.v7.appcompat.R.drawable.abc_ic_star_half_black_16dp;

                    default:
                        return  com.google.android.gms.base.R.drawable.common_google_signin_btn_text_dark_normal_background;
                }

            case 1:
                switch (iconType) {
                    case -2:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_root;
                    case -1:
                        return android.support.v7.appcompat.R.drawable.abc_ic_menu_overflow_material;
                    case 2:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_home;
                    case 0:
                        return android.support.v7.appcompat.R.drawable.abc_ic_star_black_16dp;
                    case 1:
                        return android.support.v7.appcompat.R.drawable.abc_ic_search_api_material;
                    case 3:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_archive;
                    case 4:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_document;
                    case 5:
                        return android.support.v7.appcompat.R.drawable.abc_ic_go_search_api_material;
                    case 6:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_music;
                    case 7:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_picture;
                    case 8:
                        return android.support.v7.appcompat.R.drawable.abc_ic_star_black_36dp;
                    case 9:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folderm_games;
                    case 10:
                        return android.support.v7.appcompat.R.drawable.abc_ic_arrow_drop_right_black_24dp;
                    default:
                        return android.support.v7.appcompat.R.drawable.abc_ic_clear_material;
                }
            // Any iconSet other than 1 or 2, including 0 and negative values, lands here.
            default:
                switch (iconType) {
                    case -2:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_root;
                    case -1:
                        return android.support.v7.appcompat.R.drawable.abc_btn_switch_to_on_mtrl_00012;
                    case 2:
                        return android.support.v7.appcompat.R.drawable.abc_btn_switch_to_on_mtrl_00001;
                    case 0:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_usb;
                    case 1:
                        return android.support.v7.appcompat.R.drawable.abc_control_background_material;
                    case 3:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_archive;
                    case 4:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_document;
                    case 5:
                        return android.support.v7.appcompat.R.drawable.abc_btn_radio_to_on_mtrl_000;
                    case 6:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_music;
                    case 7:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_picture;
                    case 8:
                        return com.mivivex.ziparchiver.rar7z.R.drawable.folder_video;
                    case 9:
                        return android.support.v7.appcompat.R.drawable.abc_btn_radio_to_on_mtrl_015;
                    default:
                        return  com.mivivex.ziparchiver.rar7z.R.drawable.folder_default;
                }
        }
    }

    /**
     * Returns baseIcon itself, not a copy, when there is nothing to draw: id 0, ids of 30 and
     * above, a null base, id 28 outside icon set 2, or a null overlay from loadOverlay. Otherwise
     * it allocates a new ARGB_8888 bitmap the size of baseIcon, so the caller gets a fresh bitmap
     * and baseIcon is not drawn on.
     */
    public static Bitmap overlayIcon(Context context, Bitmap baseIcon, int overlayId) {
        if (overlayId >= 30 || overlayId == 0 || baseIcon == null || (overlayId == 28 && Settings.iconSet != 2) )
            return baseIcon;
        // Small overlays come back overlaySize square and full-size ones iconSize square, both
        // from the shared cache.
        Bitmap overlay = loadOverlay(context, overlayId);
        if (overlay == null)
            return baseIcon;

        Bitmap bmOverlay = Bitmap.createBitmap(baseIcon.getWidth(), baseIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        // The base is drawn first and the overlay second, so the overlay's opaque pixels cover the
        // base.
        canvas.drawBitmap(baseIcon, 0, 0, null);
        // Ids from 26 on are full-size overlays
        if (overlayId >= 26) {
            canvas.drawBitmap(overlay, 0, 0, null);
        }
        else {
            // For example, with iconSize 80 in icon set 1, a 32-pixel overlay lands at (40, 32)
            // and reaches (72, 64), inside the 80-pixel base.
            canvas.drawBitmap(overlay, offsetX, offsetY, null);
        }
        return bmOverlay;
    }

    /**
     * Scales a drawable to fit an overlaySize square while keeping its aspect ratio, centres it in
     * that square at offsetX and offsetY, and draws it over a copy of baseIcon. It bypasses
     * bitmapCache, so each call renders the drawable again, and it changes the drawable's bounds
     * as a side effect.
     */
    public static Bitmap drawFitted(Bitmap baseIcon, Drawable drawable)
    {
        if(drawable == null || baseIcon == null)
            return baseIcon;

        // The longer side decides the scale. For example, overlaySize 32 and a 48 by 24 drawable
        // give a scale of about 0.667, so the drawn size is 32 by 16.
        float scale = (float) (overlaySize) / Math.max(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        int newSizeW = (int) (drawable.getIntrinsicWidth() * scale);
        int newSizeH = (int) (drawable.getIntrinsicHeight() * scale);
        // Leftover space is split evenly on both sides. In the 32 by 16 case, offX is offsetX and
        // offY is offsetY plus 8, which centres the drawable vertically in the square.
        int offX = offsetX + (overlaySize - newSizeW)/2;
        int offY = offsetY +(overlaySize - newSizeH)/2;
        Bitmap bmOverlay = Bitmap.createBitmap(baseIcon.getWidth(), baseIcon.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(baseIcon, 0, 0, null);
        // Bounds must be set before draw, since a Drawable paints into its bounds rectangle.
        drawable.setBounds(offX, offY, offX + newSizeW, offY + newSizeH);
        drawable.draw(canvas);
        return bmOverlay;
    }

    /**
     * Valid ids run from 1 to 29, matching the 29 entries of iconResIds through the id - 1 index.
     * A cache miss renders the resource once and stores it, so later calls with the same id return
     * the same Bitmap object until loadIcons clears the cache.
     */
    public static Bitmap loadOverlay(Context context, int id) {
        Bitmap overlay = bitmapCache.get(id);
        if (overlay == null) {
            Resources res = context.getResources();
            // Ids below 26 are rendered as badges at overlaySize, for example 32 when iconSize is
            // 80. Ids of 26 and up are rendered at the full iconSize.
            if(id < 26)
            overlay = UiUtils.resourceToBitmap(res, iconResIds[id - 1], overlaySize, overlaySize);
            else
                overlay = UiUtils.resourceToBitmap(res, iconResIds[id - 1], iconSize, iconSize);
            // The result is stored even when it is null. SparseArray.get reads a stored null the
            // same as a missing key, so that id is rendered again on the next call.
            bitmapCache.put(id, overlay);
        }
        return overlay;
    }

    /**
     * Reads Settings.iconSet, viewFlags, baseIconSize and themeResId here, so changes to them take
     * effect only on the next call. Each call overwrites slots 0 to 27 and resets the offsets.
     */
    public static void loadIcons(Context context)
    {

        // Flag 2 in Settings.viewFlags enlarges icons by a factor of 1.6, truncated to int.
        if(UiUtils.hasFlag(Settings.viewFlags, (byte) 2))
            iconSize = (int) (Settings.baseIconSize * 1.6f);
        else
            iconSize = Settings.baseIconSize;

        // Sets 0 and 1 cap iconSize at 100 after the 1.6 factor, and set 2 is not capped. For
        // example, baseIconSize 70 with flag 2 gives 112, which set 2 keeps and set 1 cuts to 100.
        if(Settings.iconSet < 2 && iconSize > 100)
            iconSize = 100;
        // Derived after the cap so badges follow the final size: iconSize 100 gives 40, and
        // iconSize 80 gives 32.
        overlaySize = (int) (0.4f * iconSize);
        switch (Settings.iconSet)
        {

            case 2:
                // Sets 1 and 2 place badges at half the width and at iconSize / 2.5, for example
                // (40, 32) for iconSize 80.
                offsetX = iconSize / 2;
                offsetY = (int) (iconSize/2.5f);
                // Builds a new Theme with Settings.themeResId applied. Only slots 3 and 4 are
                // rendered through it; the other slots use plain resources.
                Resources res = context.getResources();
                Resources.Theme theme = res.newTheme();
                theme.applyStyle(Settings.themeResId, true);
                // Slot 0 also serves getIcon for any negative type.
                icons[0] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_unknown, iconSize, iconSize);
                icons[3] = UiUtils.resourceToBitmapWithTheme(res, theme, R.drawable.notification_action_background, iconSize, iconSize);
                icons[4] = UiUtils.resourceToBitmapWithTheme(res, theme, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_dark_normal_background, iconSize, iconSize);
                icons[5] = UiUtils.resourceToBitmap(res, R.drawable.notification_bg_low_normal, iconSize, iconSize);
                icons[6] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_apk, iconSize, iconSize);
                icons[1] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_dark_normal, iconSize, iconSize);
                icons[2] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_light_normal_background, iconSize, iconSize);
                icons[7] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_light_focused, iconSize, iconSize);
                icons[8] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_dark_normal, iconSize, iconSize);
                icons[9] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_light_normal_background, iconSize, iconSize);
                icons[10] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.googleg_disabled_color_18, iconSize, iconSize);
                icons[11] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.googleg_standard_color_18, iconSize, iconSize);
                icons[12] = UiUtils.resourceToBitmap(res, R.drawable.notification_bg_low, iconSize, iconSize);
                icons[13] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_acrobat, iconSize, iconSize);
                icons[14] = UiUtils.resourceToBitmap(res, R.drawable.notification_bg, iconSize, iconSize);
                icons[16] = UiUtils.resourceToBitmap(res, R.drawable.notification_bg_low_pressed, iconSize, iconSize);
                icons[15] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_dark_focused, iconSize, iconSize);
                icons[19] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_dark_normal_background, iconSize, iconSize);
                icons[18] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_archive_zip, iconSize, iconSize);
                icons[17] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_disabled, iconSize, iconSize);

                icons[21] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_light_focused, iconSize, iconSize);
                icons[22] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_dex, iconSize, iconSize);
                icons[20] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_dark_focused, iconSize, iconSize);
                icons[23] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_light_normal, iconSize, iconSize);
                icons[24] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_game_rom, iconSize, iconSize);
                icons[25] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_icon_light_normal, iconSize, iconSize);
                icons[26] = UiUtils.resourceToBitmap(res, com.google.android.gms.base.R.drawable.common_google_signin_btn_text_disabled, iconSize, iconSize);
                icons[27] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsn_theme, iconSize, iconSize);
                break;
            case 1:
                offsetX = iconSize / 2;
                offsetY = (int) (iconSize/2.5f);
                // res and theme were declared in case 2. Java scopes them over the whole switch
                // but does not carry their values into this case, so they are assigned again here.
                res = context.getResources();
                theme = res.newTheme();
                theme.applyStyle(Settings.themeResId, true);
                icons[0] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_checkbox_unchecked_mtrl, iconSize, iconSize);
                icons[3] = UiUtils.resourceToBitmapWithTheme(res, theme, android.support.v7.appcompat.R.drawable.btn_checkbox_unchecked_to_checked_mtrl_animation, iconSize, iconSize);
                icons[4] = UiUtils.resourceToBitmapWithTheme(res, theme, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_folder, iconSize, iconSize);
                icons[5] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_radio_on_mtrl, iconSize, iconSize);
                icons[6] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_apk, iconSize, iconSize);
                icons[1] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_archive, iconSize, iconSize);
                icons[2] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_cd_image, iconSize, iconSize);
                icons[7] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_audio, iconSize, iconSize);
                icons[8] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_excel, iconSize, iconSize);
                icons[9] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.abc_vector_test, iconSize, iconSize);
                icons[10] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_powerpoint, iconSize, iconSize);
                icons[11] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_checkbox_checked_mtrl, iconSize, iconSize);
                icons[12] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_radio_off_to_on_mtrl_animation, iconSize, iconSize);
                icons[13] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_acrobat, iconSize, iconSize);
                icons[14] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_radio_off_mtrl, iconSize, iconSize);
                icons[16] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_radio_on_to_off_mtrl_animation, iconSize, iconSize);
                icons[15] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_ebook, iconSize, iconSize);
                icons[19] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_archive_7z, iconSize, iconSize);
                icons[18] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_archive_zip, iconSize, iconSize);
                icons[17] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.abc_tab_indicator_mtrl_alpha, iconSize, iconSize);

                icons[21] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_lib, iconSize, iconSize);
                icons[22] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_dex, iconSize, iconSize);
                icons[20] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_apks, iconSize, iconSize);
                icons[23] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_obb, iconSize, iconSize);
                icons[24] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_game_rom, iconSize, iconSize);
                icons[25] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_backup, iconSize, iconSize);
                icons[26] = UiUtils.resourceToBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fsm_fonts, iconSize, iconSize);
                icons[27] = UiUtils.resourceToBitmap(res, android.support.v7.appcompat.R.drawable.btn_checkbox_checked_to_unchecked_mtrl_animation, iconSize, iconSize);
                break;
            default:
                // The default set offsets badges by different ratios: iconSize 80 gives (int) 42.1
                // = 42 and (int) 29.09 = 29.
                offsetX = (int) (iconSize/1.9f);
                offsetY = (int) (iconSize/2.75f);
                res = context.getResources();
                // This set decodes with decodeScaledBitmap rather than resourceToBitmap and
                // applies no Theme.
                icons[0] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_scrubber_control_to_pressed_mtrl_005, iconSize, iconSize);
                icons[3] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_scrubber_primary_mtrl_alpha, iconSize, iconSize);
                icons[4] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_folder, iconSize, iconSize);
                icons[5] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_word, iconSize, iconSize);
                icons[6] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_list_selector_background_transition_holo_light, iconSize, iconSize);
                icons[1] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_list_selector_disabled_holo_dark, iconSize, iconSize);
                icons[2] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_list_selector_disabled_holo_dark, iconSize, iconSize);
                icons[7] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_list_selector_holo_dark, iconSize, iconSize);
                icons[8] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_excel, iconSize, iconSize);
                icons[9] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_picture, iconSize, iconSize);
                icons[10] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_scrubber_control_off_mtrl_alpha, iconSize, iconSize);
                icons[11] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_scrubber_control_to_pressed_mtrl_000, iconSize, iconSize);
                icons[12] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_web, iconSize, iconSize);
                icons[13] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_list_selector_background_transition_holo_dark, iconSize, iconSize);
                icons[14] = UiUtils.decodeScaledBitmap(res, android.support.v7.appcompat.R.drawable.abc_scrubber_track_mtrl_alpha, iconSize, iconSize);
                icons[16] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_xml, iconSize, iconSize);
                icons[15] = UiUtils.decodeScaledBitmap(res, com.mivivex.ziparchiver.rar7z.R.drawable.fs_ebook, iconSize, iconSize);
                // Slots 17 to 27 reuse bitmaps from slots 0, 1 and 6, so several slots share one
                // Bitmap object, and anything done to one shows in the others.
                icons[19] = icons[1];
                icons[18] = icons[1];
                icons[17] = icons[1];

                icons[21] = icons[0];

                icons[22] = icons[0];

                icons[20] = icons[6];

                icons[23] = icons[0];

                icons[24] = icons[0];

                icons[25] = icons[1];

                icons[26] = icons[0];
                icons[27] = icons[0];


                break;
        }
        // Runs after overlaySize is recomputed, so the width test sees the new size. SparseArray
        // keeps its keys sorted, so valueAt(0) is the entry with the lowest cached id. If that
        // bitmap's width differs from overlaySize, the whole cache is emptied and loadOverlay
        // renders each overlay again when next asked.
        synchronized (bitmapCache) {
            if (bitmapCache.size() > 0) {
                Bitmap bm = bitmapCache.valueAt(0);
                // A null first entry skips the test, which leaves the cache as it is.
                if (bm != null && bm.getWidth() != overlaySize) {
                    bitmapCache.clear();
                }
            }
        }
    }
}
