/*
 * Serves audio through the local HTTP server. A request to the root path carries mid, mep and bt
 * query values, which become a MusicSource fetched through the assigned SourceProvider.
 * StreamResolver.resolve is asked for the one stream of type bt. The stream's header and its
 * entries' bytes, or its own bytes when it has no entries, are joined into the body and cut to any
 * Range header. A ReportEvent is started per request and reported on success and on each failure
 * after the parameter check.
 */
package com.tencent.txcopyrightedmedia.impl.utils;

import android.net.Uri;
import android.text.TextUtils;

import com.tencent.txcopyrightedmedia.TXCopyrightedMedia;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Map;

public final class MusicHttpHandler implements LocalServer.RequestHandler {
    /**
     * Must be assigned before requests arrive; while it is null, every request with valid
     * parameters gets a 200 reply with the text "SERVER INIT FAIL".
     */
    public SourceProvider source = null;

    @Override
    public HttpResponses.HttpResponse handleRequest(String path, String query, Map<String, String> headers) {
        ReportEvent event = new ReportEvent("", "");
        event.start();
        event.setStage(100);

        // Rebuilds a full URI from the path and query so the query values can be read through Uri.
        Uri uri = Uri.parse("http://" + LocalServer.host + ":" + LocalServer.port + path + "?" + query);
        new StringBuilder("receive request: ")
                .append(uri.toString());

        String mid = null;
        String mep = null;
        String btStr = null;
        int bt = -1;

        // Values are read only for an empty or "/" path; any other path leaves them null and gets
        // a 404.
        if (TextUtils.isEmpty(path) || TextUtils.equals("/", path)) {
            mid = uri.getQueryParameter("mid");
            btStr = uri.getQueryParameter("bt");
            try {
                // A missing or non-numeric bt keeps -1, which the check below rejects.
                bt = Integer.parseInt(btStr);
            } catch (Exception e) {
                e.printStackTrace();
            }

            mep = uri.getQueryParameter("mep");
        }

        if (mid == null || mep == null || bt == -1) {
            return HttpResponses.create(HttpResponses.HttpResponse.HttpStatus.NOT_FOUND, "text/plain", "SOURCE NOT FOUND");
        }

        mid = URLDecoder.decode(mid);
        mep = URLDecoder.decode(mep);

        int rangeStart = 0;
        int rangeEnd = 0;

        for (Map.Entry<String, String> entry : headers.entrySet()) {
            new StringBuilder("Header: ")
                    .append(entry.getKey())
                    .append(" = ")
                    .append(entry.getValue());

            // The header name is matched case-insensitively, and the last range header wins.
            // "bytes=100-199" gives 100 and 199, while "bytes=100-" gives 100 and 0, where an end
            // of 0 means up to the last byte.
            if ("range".equalsIgnoreCase(entry.getKey())) {
                String value = entry.getValue();
                String[] pair = value.split("=");
                if (pair.length == 2) {
                    String[] range = pair[1].split("-");
                    try {
                        if (range.length > 0) {
                            rangeStart = Integer.parseInt(range[0].trim());
                        }

                        if (range.length > 1) {
                            rangeEnd = Integer.parseInt(range[1].trim());
                        }
                    } catch (NumberFormatException e) {
                        rangeStart = 0;
                        rangeEnd = 0;
                    }

                    // Unparsable or negative values, or an end before the start, fall back to 0
                    // and 0, which serves the whole body.
                    if (rangeStart < 0 || rangeEnd < 0 || (rangeEnd != 0 && rangeEnd < rangeStart)) {
                        rangeStart = 0;
                        rangeEnd = 0;
                    }
                }
            }
        }

        if (source == null) {
            event.errorCode = -1;
            ReportManager.getInstance().report(event.setMessage("SERVER INIT FAIL"));
            return HttpResponses.create(HttpResponses.HttpResponse.HttpStatus.OK, "text/plain", "SERVER INIT FAIL");
        }

        SourceInfo info = new SourceInfo();
        info.name = mid;
        info.key = mep;

        FetchOptions options = new FetchOptions(source, info);
        options.forceRefresh = true;
        options.allowFallback = true;

        MusicSource musicSource = new MusicSource(options);

        event.musicId = mid;
        event.musicName = musicSource.getName();
        event.type = AudioStream.typeName(bt);
        event.uri = TXCopyrightedMedia.genMusicURI(mid, bt - 1, mep);

        ArrayList<AudioStream.StreamEntry> required = new ArrayList<>();
        required.add(new AudioStream.StreamEntry(musicSource.getId(), bt, musicSource.getTag()));
        // Only one stream (this id, bt and tag) is requested. If findStream then finds nothing,
        // error -5 replaces the resolver's result, so stream is non-null past the error check.
        DetailedErrorCode streamError = StreamResolver.resolve(source, musicSource, 3, required, null);
        AudioStream stream = musicSource.findStream(musicSource.getId(), bt, musicSource.getTag());
        if (stream == null) {
            streamError = new DetailedErrorCode(
                    -5,
                    "No stream(" + musicSource.getName() + ", " + AudioStream.typeName(bt) + ") found."
            );
        }

        // Errors are sent as status 200 with a text body, not as an HTTP error status.
        if (streamError.code != 0) {
            event.setError(streamError.detail);
            ReportManager.getInstance().report(event);
            return HttpResponses.create(HttpResponses.HttpResponse.HttpStatus.OK, "text/plain",
                    "SERVER GET BGM ERROR: err_code: " + streamError.code + ", err_msg: " + streamError.msg);
        }

        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        int offset = 0;

        byte[] bytes;
        try {
            // Pieces are laid out as header, then each entry in order, and offset tracks each
            // piece's absolute start so writeRange keeps only the part inside the range. Null
            // entries and null byte arrays add nothing, so offset ends as the total length.
            if (stream.entry != null) {
                FileUtils.writeRange(bout, rangeStart, rangeEnd, 0, stream.entry.getCache().header);
                if (stream.entry.getCache().header != null) {
                    offset += stream.entry.getCache().header.length;
                }
            }

            for (int i = 0; i < stream.entries.size(); i++) {
                MediaEntry entry = stream.getEntry(i);
                if (entry == null) {
                    continue;
                }
                FileUtils.writeRange(bout, rangeStart, rangeEnd, offset, entry.getBytes());
                if (entry.getBytes() != null) {
                    offset += entry.getBytes().length;
                }
            }

            // With no entries, the stream's own bytes follow the header as the body.
            if (stream.entries.size() == 0) {
                FileUtils.writeRange(bout, rangeStart, rangeEnd, offset, stream.getBytes());
                if (stream.getBytes() != null) {
                    offset += stream.getBytes().length;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            event.errorCode = -5;
            ReportManager.getInstance().report(event
                    .setMessage("SERVER IOException")
                    .setMessage(e.toString())
            );
            return HttpResponses.create(HttpResponses.HttpResponse.HttpStatus.OK, "text/plain", "SERVER IOException");
        } finally {
            // Runs on both paths so bout is always closed; after an IOException the collected
            // bytes are dropped along with the error reply.
            bytes = bout.toByteArray();

            try {
                bout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // offset is reused as the range start. With a total of 1000 and no Range header the header
        // value is "bytes 0-999/1000", and with "bytes=100-" it is "bytes 100-999/1000".
        int totalLength = offset;
        offset = rangeStart;

        if (rangeEnd == 0) {
            rangeEnd = totalLength - 1;
        }

        // Any mime containing "mp3" is served as audio/mpeg; every other mime is served as
        // audio/mp4.
        String mimeType = stream.mime.contains("mp3") ? "audio/mpeg" : "audio/mp4";

        new StringBuilder("response bytes: rangeStart: ")
                .append(offset)
                .append(", rangeEnd: ")
                .append(rangeEnd)
                .append(", content length: ")
                .append(bytes.length)
                .append(", mimeType: ")
                .append(mimeType);

        // The body length is whatever writeRange kept, and the status stays 200 even though a
        // Content-Range header is added.
        HttpResponses.HttpResponse resp = HttpResponses.create(HttpResponses.HttpResponse.HttpStatus.OK,
                mimeType, new ByteArrayInputStream(bytes), bytes.length);
        String contentRange = "bytes " + offset + "-" + rangeEnd + "/" + totalLength;
        resp.addHeader("Content-Range", contentRange);
        // Stage 102 marks a finished reply, against the 100 set when the request started.
        event.setStage(102);
        ReportManager.getInstance().report(event);

        return resp;
    }
}
