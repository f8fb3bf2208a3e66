/*
 * Converts BackupUrl to and from JSON by hand, mapping the keys request_url and user_id to the two
 * fields.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.StaticGsonGenerated;
import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

@StaticGsonGenerated
public class BackupUrl_StaticGsonTypeAdapter extends TypeAdapter<BackupUrl>
{

    /**
     * Gson and the type token are accepted but never used.
     */
    public BackupUrl_StaticGsonTypeAdapter(Gson gson, TypeToken<BackupUrl> typetoken)
    {
    }

    @Override
    public BackupUrl read(JsonReader jsonreader)
        throws IOException
    {
        BackupUrl backupurl = new BackupUrl();
        jsonreader.beginObject();
        while (jsonreader.hasNext())
        {
            // Keys other than the two known ones are skipped, so extra fields in the reply do not
            // break parsing.
            switch (jsonreader.nextName())
            {
            case "request_url":
                // An explicit JSON null is consumed and leaves the field null, exactly as an
                // absent key does.
                if (jsonreader.peek() == JsonToken.NULL)
                {
                    jsonreader.nextNull();
                } else
                {
                    backupurl.requestUrl = jsonreader.nextString();
                }
                break;

            case "user_id":
                if (jsonreader.peek() == JsonToken.NULL)
                {
                    jsonreader.nextNull();
                } else
                {
                    backupurl.userId = jsonreader.nextString();
                }
                break;

            default:
                jsonreader.skipValue();
                break;
            }
        }
        jsonreader.endObject();
        return backupurl;
    }

    @Override
    public void write(JsonWriter jsonwriter, BackupUrl backupurl)
        throws IOException
    {
        jsonwriter.beginObject();
        // Null fields are left out, so a BackupUrl with only requestUrl set writes just
        // {"request_url": ...}.
        if (backupurl.requestUrl != null)
        {
            jsonwriter.name("request_url");
            jsonwriter.value(backupurl.requestUrl);
        }
        if (backupurl.userId != null)
        {
            jsonwriter.name("user_id");
            jsonwriter.value(backupurl.userId);
        }
        jsonwriter.endObject();
    }
}
