/*
 * Bundles the views of a list layout rooted in a FrameLayout: a ViewStub, a floating action
 * button, a CoordinatorLayout and a RecyclerView, each stored once in a public final field. The
 * two further fields, emptyView and iconView, are mutable and start as null. They are meant to be
 * filled in by whichever code inflates projectStub.
 */
package app.databinding;

import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ProjectListBinding implements ViewBinding {
  @NonNull
  public final FrameLayout rootView;

  /**
   * Once inflate runs, the stub is removed from its parent, and a second inflate call throws. This
   * field still points at the stub afterwards.
   */
  @NonNull
  public final ViewStub projectStub;

  @NonNull
  public final FloatingActionButton fabAddProject;

  @NonNull
  public final CoordinatorLayout projectListMain;

  @NonNull
  public final RecyclerView projectRecycler;

  public ProjectListBinding(@NonNull FrameLayout rootView, @NonNull ViewStub projectStub,
      @NonNull FloatingActionButton fabAddProject, @NonNull CoordinatorLayout projectListMain,
      @NonNull RecyclerView projectRecycler) {
    this.rootView = rootView;
    this.projectStub = projectStub;
    this.fabAddProject = fabAddProject;
    this.projectListMain = projectListMain;
    this.projectRecycler = projectRecycler;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * The description view inflated from projectStub, and the icon inside it; set once the stub is
   * inflated.
   */
  public View emptyView;

  public ImageView iconView;
}
