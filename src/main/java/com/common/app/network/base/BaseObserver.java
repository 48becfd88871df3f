/*
 * RxJava Observer base that unpacks each BaseResponse. onNext decodes the data with the stored
 * Type and routes to onSuccess or to the overridable onError(code, msg, data). Transport failures
 * arrive at onError(Throwable) and are mapped into the same three-argument onError before
 * onFinish.
 */
package com.common.app.network.base;

import android.content.Context;
import android.text.TextUtils;

import com.common.app.api.ErrorHandler;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.util.ToastUtils;

import java.lang.reflect.Type;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of the response envelope: onSuccess with the decrypted data when the status is
 * SUCCESS, else onError; onFinish runs last either way and dismisses the given dialog.
 */
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    public static final int SUCCESS = 200;

    private final Context context;
    private final MessageDialog dialog;
    /**
     * Target type handed to getData; the Type constructor lets callers decode generic types such
     * as lists, which a Class can't express.
     */
    private final Type type;

    public BaseObserver(Type type) {
        this(null, null, type);
    }

    public BaseObserver(Class<T> clazz) {
        this(null, null, clazz);
    }

    public BaseObserver(Context context, Class<T> clazz) {
        this(context, null, clazz);
    }

    public BaseObserver(Context context, MessageDialog dialog, Type type) {
        this.context = context;
        this.dialog = dialog;
        this.type = type;
    }

    public abstract void onSuccess(T data);

    /**
     * By default this only shows msg as a toast, and only when a context was given; subclasses
     * override it to react to specific codes.
     */
    public void onError(int code, String msg, T data) {
        if (context != null && !TextUtils.isEmpty(msg)) {
            ToastUtils.show(context, msg);
        }
    }

    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        // Empty data skips decoding, so onSuccess can receive null even when the status is
        // SUCCESS.
        T data = TextUtils.isEmpty(response.data) ? null : response.getData(type);
        if (response.status == SUCCESS) {
            onSuccess(data);
        } else {
            onError(response.status, response.msg, data);
        }
    }

    @Override
    public void onError(Throwable e) {
        // HTTP errors carry their status code, e.g. 401, with a null message, so the default
        // onError shows no toast; any other failure uses code -1 and the exception's message.
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            ErrorHandler.handleHttpError(context, code);
            onError(code, null, null);
        } else {
            onError(-1, e.getMessage(), null);
        }
        // onFinish runs here and in onComplete; an Observable ends with one or the other, so the
        // dialog is dismissed once per subscription.
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }
}
