/*
 * Gives typed, non-null access to the views of the player_ui layout, so callers need no per-view
 * lookups. The inflate path adds the layout's views under a parent supplied by the caller and then
 * binds that parent, so the parent becomes the binding's root. bind can also be called directly on
 * a hierarchy that is already built. It resolves each required child by resource ID and either
 * returns a fully populated instance or throws an exception naming the first ID it could not find,
 * so no field is ever left null.
 */
package be.zaltator.player.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.mediarouter.app.MediaRouteButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import be.zaltator.player.ui.R;
import be.zaltator.player.ui.elements.Button;
import be.zaltator.player.ui.elements.ForwardBackwardButton;
import be.zaltator.player.ui.elements.Icon;
import be.zaltator.player.ui.elements.Image;
import be.zaltator.player.ui.elements.Text;
import be.zaltator.player.ui.elements.TopBottomButton;

/**
 * Immutable holder: every field is final and is set once by the private constructor, which only
 * bind calls after all of its lookups succeed.
 */
public final class PlayerUiBinding implements ViewBinding {
  /**
   * The view passed to bind. After inflate this is the caller's parent, not a view created from
   * the layout, and getRoot hands it back unchanged.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final Button adSkipButton;

  @NonNull
  public final Text adSkipText;

  @NonNull
  public final ImageView background;

  @NonNull
  public final Image backgroundImg;

  @NonNull
  public final ForwardBackwardButton backward;

  @NonNull
  public final LinearLayout bottomControls;

  @NonNull
  public final LinearLayout bottomControlsVisibilityGroup;

  @NonNull
  public final Text castText;

  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final Text currentTimeText;

  @NonNull
  public final Text durationTimeText;

  @NonNull
  public final ForwardBackwardButton forward;

  @NonNull
  public final TopBottomButton fullScreenButton;

  @NonNull
  public final LinearLayout liveIndicator;

  @NonNull
  public final ImageView liveIndicatorDot;

  @NonNull
  public final ProgressBar loadingIndicator;

  @NonNull
  public final MediaRouteButton mediaRouteButton;

  @NonNull
  public final TopBottomButton muteUnmuteButton;

  @NonNull
  public final TopBottomButton pipButton;

  @NonNull
  public final RelativeLayout playPauseLarge;

  @NonNull
  public final Icon playPauseLargeIcon;

  @NonNull
  public final TopBottomButton restartButton;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TopBottomButton settingsButton;

  @NonNull
  public final TopBottomButton subtitlesButton;

  @NonNull
  public final FrameLayout topRightUiSlot;

  @NonNull
  public final Text videoTitle;

  @NonNull
  public final View videoTitleAccent;

  /**
   * Only stores the references it is given and does no checks of its own; it relies on bind having
   * already rejected any missing view.
   */
  private PlayerUiBinding(@NonNull View rootView, @NonNull Button adSkipButton,
      @NonNull Text adSkipText, @NonNull ImageView background, @NonNull Image backgroundImg,
      @NonNull ForwardBackwardButton backward, @NonNull LinearLayout bottomControls,
      @NonNull LinearLayout bottomControlsVisibilityGroup, @NonNull Text castText,
      @NonNull ConstraintLayout container, @NonNull Text currentTimeText,
      @NonNull Text durationTimeText, @NonNull ForwardBackwardButton forward,
      @NonNull TopBottomButton fullScreenButton, @NonNull LinearLayout liveIndicator,
      @NonNull ImageView liveIndicatorDot, @NonNull ProgressBar loadingIndicator,
      @NonNull MediaRouteButton mediaRouteButton, @NonNull TopBottomButton muteUnmuteButton,
      @NonNull TopBottomButton pipButton, @NonNull RelativeLayout playPauseLarge,
      @NonNull Icon playPauseLargeIcon, @NonNull TopBottomButton restartButton,
      @NonNull SeekBar seekBar, @NonNull TopBottomButton settingsButton,
      @NonNull TopBottomButton subtitlesButton, @NonNull FrameLayout topRightUiSlot,
      @NonNull Text videoTitle, @NonNull View videoTitleAccent) {
    this.rootView = rootView;
    this.adSkipButton = adSkipButton;
    this.adSkipText = adSkipText;
    this.background = background;
    this.backgroundImg = backgroundImg;
    this.backward = backward;
    this.bottomControls = bottomControls;
    this.bottomControlsVisibilityGroup = bottomControlsVisibilityGroup;
    this.castText = castText;
    this.container = container;
    this.currentTimeText = currentTimeText;
    this.durationTimeText = durationTimeText;
    this.forward = forward;
    this.fullScreenButton = fullScreenButton;
    this.liveIndicator = liveIndicator;
    this.liveIndicatorDot = liveIndicatorDot;
    this.loadingIndicator = loadingIndicator;
    this.mediaRouteButton = mediaRouteButton;
    this.muteUnmuteButton = muteUnmuteButton;
    this.pipButton = pipButton;
    this.playPauseLarge = playPauseLarge;
    this.playPauseLargeIcon = playPauseLargeIcon;
    this.restartButton = restartButton;
    this.seekBar = seekBar;
    this.settingsButton = settingsButton;
    this.subtitlesButton = subtitlesButton;
    this.topRightUiSlot = topRightUiSlot;
    this.videoTitle = videoTitle;
    this.videoTitleAccent = videoTitleAccent;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * Unlike ViewTopBottomButtonBinding.inflate, this takes no attach flag. The two-argument
   * LayoutInflater call attaches the inflated content to a non-null root, so parent must exist and
   * always receives the views.
   */
  @NonNull
  public static PlayerUiBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The @NonNull annotation is not enforced at run time, so a null parent is rejected here, with
    // the message "parent", before anything is inflated.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null root, this overload attaches the inflated views to parent. Its return value
    // is ignored because the lookups are done under parent instead.
    inflater.inflate(R.layout.player_ui, parent);
    // Binding parent means the lookups search parent's whole subtree. They see the newly added
    // views along with any children parent already had, and the first match found for each ID
    // wins.
    return bind(parent);
  }

  /**
   * Precondition: rootView is an ancestor of every required view. findChildViewById searches only
   * the descendants of rootView, never rootView itself, and it returns null when rootView is not a
   * ViewGroup, which here ends in the missing-ID exception on the first lookup.
   */
  @NonNull
  public static PlayerUiBinding bind(@NonNull View rootView) {
    // Looks up every required child view; the first missing one is reported by its ID.
    int id;
    // The labeled block replaces a chain of nested ifs. Any failed lookup breaks out with id still
    // set to the ID just tried, and control never falls off the end of the block because its last
    // statement returns.
    missingId: {
      // The generic lookup result is cast to the declared local type. A view with the right ID but
      // a different class therefore throws ClassCastException at the assignment instead of being
      // reported as missing.
      id = R.id.ad_skip_button;
      Button adSkipButton = ViewBindings.findChildViewById(rootView, id);
      if (adSkipButton == null) {
        break missingId;
      }

      id = R.id.ad_skip_text;
      Text adSkipText = ViewBindings.findChildViewById(rootView, id);
      if (adSkipText == null) {
        break missingId;
      }

      id = R.id.background;
      ImageView background = ViewBindings.findChildViewById(rootView, id);
      if (background == null) {
        break missingId;
      }

      id = R.id.background_img;
      Image backgroundImg = ViewBindings.findChildViewById(rootView, id);
      if (backgroundImg == null) {
        break missingId;
      }

      id = R.id.backward;
      ForwardBackwardButton backward = ViewBindings.findChildViewById(rootView, id);
      if (backward == null) {
        break missingId;
      }

      id = R.id.bottom_controls;
      LinearLayout bottomControls = ViewBindings.findChildViewById(rootView, id);
      if (bottomControls == null) {
        break missingId;
      }

      id = R.id.bottom_controls_visibility_group;
      LinearLayout bottomControlsVisibilityGroup = ViewBindings.findChildViewById(rootView, id);
      if (bottomControlsVisibilityGroup == null) {
        break missingId;
      }

      id = R.id.cast_text;
      Text castText = ViewBindings.findChildViewById(rootView, id);
      if (castText == null) {
        break missingId;
      }

      // Here container is a descendant looked up like any other view, not the root view as it is
      // in the top/bottom button binding.
      id = R.id.container;
      ConstraintLayout container = ViewBindings.findChildViewById(rootView, id);
      if (container == null) {
        break missingId;
      }

      id = R.id.current_time_text;
      Text currentTimeText = ViewBindings.findChildViewById(rootView, id);
      if (currentTimeText == null) {
        break missingId;
      }

      id = R.id.duration_time_text;
      Text durationTimeText = ViewBindings.findChildViewById(rootView, id);
      if (durationTimeText == null) {
        break missingId;
      }

      id = R.id.forward;
      ForwardBackwardButton forward = ViewBindings.findChildViewById(rootView, id);
      if (forward == null) {
        break missingId;
      }

      id = R.id.full_screen_button;
      TopBottomButton fullScreenButton = ViewBindings.findChildViewById(rootView, id);
      if (fullScreenButton == null) {
        break missingId;
      }

      id = R.id.live_indicator;
      LinearLayout liveIndicator = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicator == null) {
        break missingId;
      }

      id = R.id.live_indicator_dot;
      ImageView liveIndicatorDot = ViewBindings.findChildViewById(rootView, id);
      if (liveIndicatorDot == null) {
        break missingId;
      }

      id = R.id.loading_indicator;
      ProgressBar loadingIndicator = ViewBindings.findChildViewById(rootView, id);
      if (loadingIndicator == null) {
        break missingId;
      }

      id = R.id.media_route_button;
      MediaRouteButton mediaRouteButton = ViewBindings.findChildViewById(rootView, id);
      if (mediaRouteButton == null) {
        break missingId;
      }

      id = R.id.mute_unmute_button;
      TopBottomButton muteUnmuteButton = ViewBindings.findChildViewById(rootView, id);
      if (muteUnmuteButton == null) {
        break missingId;
      }

      id = R.id.pip_button;
      TopBottomButton pipButton = ViewBindings.findChildViewById(rootView, id);
      if (pipButton == null) {
        break missingId;
      }

      id = R.id.play_pause_large;
      RelativeLayout playPauseLarge = ViewBindings.findChildViewById(rootView, id);
      if (playPauseLarge == null) {
        break missingId;
      }

      id = R.id.play_pause_large_icon;
      Icon playPauseLargeIcon = ViewBindings.findChildViewById(rootView, id);
      if (playPauseLargeIcon == null) {
        break missingId;
      }

      id = R.id.restart_button;
      TopBottomButton restartButton = ViewBindings.findChildViewById(rootView, id);
      if (restartButton == null) {
        break missingId;
      }

      // Lookups run in this fixed order and stop at the first miss. If seek_bar were absent, the
      // lookups for settings_button through video_title_accent would not run, and the message
      // would name seek_bar even if later views were also missing.
      id = R.id.seek_bar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.settings_button;
      TopBottomButton settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.subtitles_button;
      TopBottomButton subtitlesButton = ViewBindings.findChildViewById(rootView, id);
      if (subtitlesButton == null) {
        break missingId;
      }

      id = R.id.top_right_ui_slot;
      FrameLayout topRightUiSlot = ViewBindings.findChildViewById(rootView, id);
      if (topRightUiSlot == null) {
        break missingId;
      }

      id = R.id.video_title;
      Text videoTitle = ViewBindings.findChildViewById(rootView, id);
      if (videoTitle == null) {
        break missingId;
      }

      id = R.id.video_title_accent;
      // Typed as plain View, so a view of any class with this ID is accepted and this lookup
      // cannot fail on type.
      View videoTitleAccent = ViewBindings.findChildViewById(rootView, id);
      if (videoTitleAccent == null) {
        break missingId;
      }

      // Reached only when all 28 child lookups have succeeded, so every argument passed here is
      // non-null.
      return new PlayerUiBinding(rootView, adSkipButton, adSkipText, background, backgroundImg,
          backward, bottomControls, bottomControlsVisibilityGroup, castText, container,
          currentTimeText, durationTimeText, forward, fullScreenButton, liveIndicator,
          liveIndicatorDot, loadingIndicator, mediaRouteButton, muteUnmuteButton, pipButton,
          playPauseLarge, playPauseLargeIcon, restartButton, seekBar, settingsButton,
          subtitlesButton, topRightUiSlot, videoTitle, videoTitleAccent);
    }
    // getResourceName turns the numeric ID into its full package:type/entry name, for example one
    // whose entry part is seek_bar. That name is easier to trace back to the layout than the raw
    // integer.
    String missingId = rootView.getResources().getResourceName(id);
    // Surfaces from both bind and inflate, since inflate delegates here, and no partially built
    // binding is returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
