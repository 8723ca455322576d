/*
 * Gives Glide's RequestBuilder a self-typed subclass, so every chained option call returns
 * GlideRequest<T> instead of the base builder type and a fluent chain keeps this type to its end.
 * Each override only calls the superclass method and casts the result; the class adds no fields
 * and no state of its own. Instances are made by GlideRequests.as through the four-argument
 * constructor, or by getDownloadOnlyRequest, which copies an existing builder into a File-typed
 * one. A newly added override must also return GlideRequest<T>, or chains that call it stop
 * compiling against this type.
 */
package de.telsalix;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;

/**
 * GlideRequest - в этом классе прописываются все методы для RequestBuilder (не забываем добавить
 * не только те методы, которые используются в нашем методе, но и те, которые могут потребоваться в других методах)
 */

public class GlideRequest<T> extends RequestBuilder<T> implements Cloneable {
    /**
     * Copies the settings of an existing builder but changes the result type to transcodeClass;
     * getDownloadOnlyRequest uses it to turn any GlideRequest<T> into a GlideRequest<File>.
     */
    GlideRequest(@NonNull Class<T> transcodeClass, @NonNull RequestBuilder<?> other) {
        super(transcodeClass, other);
    }

    /**
     * The constructor GlideRequests.as uses, binding the new builder to that manager and its
     * context.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager, @NonNull Class<T> transcodeClass,
                 @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    /**
     * Glide asks for this builder when a request only needs the downloaded file; applying
     * DOWNLOAD_ONLY_OPTIONS through the overridden apply keeps the GlideRequest type on the
     * result.
     */
    @Override
    @NonNull
    protected GlideRequest<File> getDownloadOnlyRequest() {
        return new GlideRequest<>(File.class, this).apply(DOWNLOAD_ONLY_OPTIONS);
    }

    /**
     * The cast holds because the superclass returns either this builder or a clone of it, and a
     * Java clone keeps the GlideRequest runtime class; the same reasoning covers every cast below.
     * The multiplier must lie between 0 and 1, so 0.5 on a 200 by 100 target loads at 100 by 50.
     */
    @NonNull
    @Override
    public GlideRequest<T> sizeMultiplier(@FloatRange(from = 0.0, to = 1.0) float sizeMultiplier) {
        return (GlideRequest<T>) super.sizeMultiplier(sizeMultiplier);
    }

    @NonNull
    @Override
    public GlideRequest<T> useUnlimitedSourceGeneratorsPool(boolean flag) {
        return (GlideRequest<T>) super.useUnlimitedSourceGeneratorsPool(flag);
    }

    @NonNull
    @Override
    public GlideRequest<T> useAnimationPool(boolean flag) {
        return (GlideRequest<T>) super.useAnimationPool(flag);
    }

    /**
     * With true the request is served from the caches only and fails rather than fetching from the
     * source when nothing is cached.
     */
    @NonNull
    @Override
    public GlideRequest<T> onlyRetrieveFromCache(boolean flag) {
        return (GlideRequest<T>) super.onlyRetrieveFromCache(flag);
    }

    @NonNull
    @Override
    public GlideRequest<T> diskCacheStrategy(@NonNull DiskCacheStrategy strategy) {
        return (GlideRequest<T>) super.diskCacheStrategy(strategy);
    }

    @NonNull
    @Override
    public GlideRequest<T> priority(@NonNull Priority priority) {
        return (GlideRequest<T>) super.priority(priority);
    }

    /**
     * The placeholder is shown while the load is running, whereas fallback below is shown when the
     * model is null and error when the load fails.
     */
    @NonNull
    @Override
    public GlideRequest<T> placeholder(@Nullable Drawable drawable) {
        return (GlideRequest<T>) super.placeholder(drawable);
    }

    @NonNull
    @Override
    public GlideRequest<T> placeholder(@DrawableRes int resourceId) {
        return (GlideRequest<T>) super.placeholder(resourceId);
    }

    /**
     * Used only for a null model; without a fallback, Glide shows the error drawable for that case
     * instead.
     */
    @NonNull
    @Override
    public GlideRequest<T> fallback(@Nullable Drawable drawable) {
        return (GlideRequest<T>) super.fallback(drawable);
    }

    @NonNull
    @Override
    public GlideRequest<T> fallback(@DrawableRes int resourceId) {
        return (GlideRequest<T>) super.fallback(resourceId);
    }

    @NonNull
    @Override
    public GlideRequest<T> error(@Nullable Drawable drawable) {
        return (GlideRequest<T>) super.error(drawable);
    }

    @NonNull
    @Override
    public GlideRequest<T> error(@DrawableRes int resourceId) {
        return (GlideRequest<T>) super.error(resourceId);
    }

    @NonNull
    @Override
    public GlideRequest<T> theme(@Nullable Resources.Theme theme) {
        return (GlideRequest<T>) super.theme(theme);
    }

    /**
     * Skips only the memory cache; disk caching is still decided by diskCacheStrategy.
     */
    @NonNull
    @Override
    public GlideRequest<T> skipMemoryCache(boolean flag) {
        return (GlideRequest<T>) super.skipMemoryCache(flag);
    }

    /**
     * Forces the decoded size instead of taking it from the target view, for example 300 by 300
     * for a thumbnail grid.
     */
    @NonNull
    @Override
    public GlideRequest<T> override(int width, int height) {
        return (GlideRequest<T>) super.override(width, height);
    }

    /**
     * Shorthand for override(size, size).
     */
    @NonNull
    @Override
    public GlideRequest<T> override(int size) {
        return (GlideRequest<T>) super.override(size);
    }

    @NonNull
    @Override
    public GlideRequest<T> signature(@NonNull Key key) {
        return (GlideRequest<T>) super.signature(key);
    }

    @NonNull
    @Override
    public <Y> GlideRequest<T> set(@NonNull Option<Y> option, @NonNull Y value) {
        return (GlideRequest<T>) super.set(option, value);
    }

    @NonNull
    @Override
    public GlideRequest<T> decode(@NonNull Class<?> clazz) {
        return (GlideRequest<T>) super.decode(clazz);
    }

    @NonNull
    @Override
    public GlideRequest<T> encodeFormat(@NonNull Bitmap.CompressFormat format) {
        return (GlideRequest<T>) super.encodeFormat(format);
    }

    /**
     * Quality must lie between 0 and 100 and is used when the result is encoded into the disk
     * cache in encodeFormat.
     */
    @NonNull
    @Override
    public GlideRequest<T> encodeQuality(@IntRange(from = 0, to = 100) int quality) {
        return (GlideRequest<T>) super.encodeQuality(quality);
    }

    /**
     * For video models, picks the frame at this time in microseconds, so 2000000 selects the frame
     * at two seconds.
     */
    @NonNull
    @Override
    public GlideRequest<T> frame(@IntRange(from = 0) long frameTimeMicros) {
        return (GlideRequest<T>) super.frame(frameTimeMicros);
    }

    @NonNull
    @Override
    public GlideRequest<T> format(@NonNull DecodeFormat format) {
        return (GlideRequest<T>) super.format(format);
    }

    @NonNull
    @Override
    public GlideRequest<T> disallowHardwareConfig() {
        return (GlideRequest<T>) super.disallowHardwareConfig();
    }

    @NonNull
    @Override
    public GlideRequest<T> downsample(@NonNull DownsampleStrategy strategy) {
        return (GlideRequest<T>) super.downsample(strategy);
    }

    /**
     * Timeout for the load, in milliseconds; it must not be negative.
     */
    @NonNull
    @Override
    public GlideRequest<T> timeout(@IntRange(from = 0) int timeout) {
        return (GlideRequest<T>) super.timeout(timeout);
    }

    /**
     * The optional variants apply the transformation only where one is registered for the resource
     * type and skip it otherwise, while centerCrop and the other required variants make the load
     * fail for a type they cannot transform.
     */
    @NonNull
    @Override
    public GlideRequest<T> optionalCenterCrop() {
        return (GlideRequest<T>) super.optionalCenterCrop();
    }

    @NonNull
    @Override
    public GlideRequest<T> centerCrop() {
        return (GlideRequest<T>) super.centerCrop();
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalFitCenter() {
        return (GlideRequest<T>) super.optionalFitCenter();
    }

    @NonNull
    @Override
    public GlideRequest<T> fitCenter() {
        return (GlideRequest<T>) super.fitCenter();
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalCenterInside() {
        return (GlideRequest<T>) super.optionalCenterInside();
    }

    @NonNull
    @Override
    public GlideRequest<T> centerInside() {
        return (GlideRequest<T>) super.centerInside();
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalCircleCrop() {
        return (GlideRequest<T>) super.optionalCircleCrop();
    }

    @NonNull
    @Override
    public GlideRequest<T> circleCrop() {
        return (GlideRequest<T>) super.circleCrop();
    }

    @NonNull
    @Override
    public GlideRequest<T> transform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<T>) super.transform(transformation);
    }

    /**
     * Several transformations are applied one after another in the order given, so a crop followed
     * by rounded corners rounds the already cropped image.
     */
    @NonNull
    @Override
    @SuppressWarnings({"unchecked", "varargs"})
    public GlideRequest<T> transform(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<T>) super.transform(transformations);
    }

    /**
     * Kept as an override so that code still calling the deprecated method gets a GlideRequest
     * back.
     */
    @NonNull
    @Override
    @SuppressWarnings({"unchecked", "varargs"})
    @Deprecated
    public GlideRequest<T> transforms(@NonNull Transformation<Bitmap>... transformations) {
        return (GlideRequest<T>) super.transforms(transformations);
    }

    @NonNull
    @Override
    public GlideRequest<T> optionalTransform(@NonNull Transformation<Bitmap> transformation) {
        return (GlideRequest<T>) super.optionalTransform(transformation);
    }

    @NonNull
    @Override
    public <Y> GlideRequest<T> optionalTransform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<T>) super.optionalTransform(clazz, transformation);
    }

    @NonNull
    @Override
    public <Y> GlideRequest<T> transform(@NonNull Class<Y> clazz, @NonNull Transformation<Y> transformation) {
        return (GlideRequest<T>) super.transform(clazz, transformation);
    }

    @NonNull
    @Override
    public GlideRequest<T> dontTransform() {
        return (GlideRequest<T>) super.dontTransform();
    }

    @NonNull
    @Override
    public GlideRequest<T> dontAnimate() {
        return (GlideRequest<T>) super.dontAnimate();
    }

    /**
     * Merges the given options into this builder; options set in them replace the ones already set
     * here.
     */
    @NonNull
    @Override
    public GlideRequest<T> apply(@NonNull BaseRequestOptions<?> options) {
        return (GlideRequest<T>) super.apply(options);
    }

    @NonNull
    @Override
    public GlideRequest<T> transition(@NonNull TransitionOptions<?, ? super T> transitionOptions) {
        return (GlideRequest<T>) super.transition(transitionOptions);
    }

    /**
     * Replaces any listeners already set with this one, whereas addListener keeps them and appends
     * it.
     */
    @NonNull
    @Override
    public GlideRequest<T> listener(@Nullable RequestListener<T> requestListener) {
        return (GlideRequest<T>) super.listener(requestListener);
    }

    @NonNull
    @Override
    public GlideRequest<T> addListener(@Nullable RequestListener<T> requestListener) {
        return (GlideRequest<T>) super.addListener(requestListener);
    }

    /**
     * Runs this second request when the main one fails, in place of a plain error drawable.
     */
    @NonNull
    @Override
    public GlideRequest<T> error(@Nullable RequestBuilder<T> requestBuilder) {
        return (GlideRequest<T>) super.error(requestBuilder);
    }

    /**
     * Loads the given request alongside the main one and shows its result until the main result
     * arrives.
     */
    @NonNull
    @Override
    public GlideRequest<T> thumbnail(@Nullable RequestBuilder<T> requestBuilder) {
        return (GlideRequest<T>) super.thumbnail(requestBuilder);
    }

    /**
     * Each thumbnail request is tried in turn, and the main request still replaces whichever one
     * is showing.
     */
    @NonNull
    @Override
    @SafeVarargs
    @SuppressWarnings({"unchecked", "varargs"})
    public final GlideRequest<T> thumbnail(@Nullable RequestBuilder<T>... thumbnails) {
        return (GlideRequest<T>) super.thumbnail(thumbnails);
    }

    /**
     * Loads a smaller copy of the same model first, scaled by the multiplier, so 0.25 shows a
     * quarter-size preview until the full image arrives.
     */
    @NonNull
    @Override
    public GlideRequest<T> thumbnail(@FloatRange(from = 0, to = 1) float sizeMultiplier) {
        return (GlideRequest<T>) super.thumbnail(sizeMultiplier);
    }

    /**
     * Each load overload sets the model this builder will fetch; the model type chooses the
     * loader, and a null model leads to the fallback drawable.
     */
    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable Object model) {
        return (GlideRequest<T>) super.load(model);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<T>) super.load(bitmap);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable Drawable drawable) {
        return (GlideRequest<T>) super.load(drawable);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable String string) {
        return (GlideRequest<T>) super.load(string);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable Uri uri) {
        return (GlideRequest<T>) super.load(uri);
    }

    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable File file) {
        return (GlideRequest<T>) super.load(file);
    }

    /**
     * Accepts both raw and drawable resource ids of the app.
     */
    @NonNull
    @Override
    public GlideRequest<T> load(@RawRes @DrawableRes @Nullable Integer resourceId) {
        return (GlideRequest<T>) super.load(resourceId);
    }

    @NonNull
    @Override
    @Deprecated
    public GlideRequest<T> load(@Nullable URL url) {
        return (GlideRequest<T>) super.load(url);
    }

    /**
     * The byte array is taken as encoded image data, not as pixels.
     */
    @NonNull
    @Override
    public GlideRequest<T> load(@Nullable byte[] model) {
        return (GlideRequest<T>) super.load(model);
    }

    /**
     * Returns an independent builder with the same settings, so a shared base request can be
     * branched without changing the original.
     */
    @NonNull
    @CheckResult
    @Override
    public GlideRequest<T> clone() {
        return (GlideRequest<T>) super.clone();
    }
}
