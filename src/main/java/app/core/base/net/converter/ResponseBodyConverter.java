/*
 * Base for Retrofit converters turning a raw OkHttp body into T; subclasses implement convert,
 * which may throw IOException.
 */
package app.core.base.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * A per-call converter handed to ApiFactory.Builder.converter(...).
 */
public abstract class ResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    @Override
    public abstract T convert(ResponseBody value) throws IOException;
}
