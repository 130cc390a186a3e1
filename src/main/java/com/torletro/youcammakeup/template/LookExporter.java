package com.torletro.youcammakeup.template;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.io.IO;
import com.pf.common.utility.AssetUtils;
import com.pf.common.utility.PromisedTask;
import com.torletro.youcammakeup.kernelctrl.Stylist;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

/**
 * Exports a look for a post, in the background: the editor's photo as a JPEG, and the look's
 * preset from the shipped template as a template file of its own, which TemplateParser can import,
 * with the preset's thumbnail and preview image.
 */
public final class LookExporter {
    private LookExporter() {
    }

    public static final class ExportResult {
        /** The look's template file; null for a look that the template does not hold, such as the default look. */
        public File lookFile;
        public String imageUri;
        public String firstSubImageUri;
        public String secondSubImageUri;
    }

    /** Fails when the editor has no photo. */
    public static ListenableFuture<ExportResult> exportLook(final String lookGuid, final Activity activity) {
        ListenableFutureTask<ExportResult> task = ListenableFutureTask.create(new Callable<ExportResult>() {
            @Override
            public ExportResult call() throws Exception {
                return export(lookGuid, new File(activity.getCacheDir(), "look_export"));
            }
        });
        PromisedTask.EXECUTOR.execute(task);
        return task;
    }

    private static ExportResult export(String lookGuid, File folder) throws Exception {
        Bitmap photo = Stylist.getInstance().getResult();
        if (photo == null) {
            throw new IllegalStateException("no photo to export");
        }
        folder.mkdirs();
        ExportResult result = new ExportResult();
        File image = new File(folder, "look.jpg");
        OutputStream out = new FileOutputStream(image);
        try {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            IO.closeQuietly(out);
        }
        result.imageUri = Uri.fromFile(image).toString();

        TemplateUtils.SourceInfo source = TemplateUtils.DEFAULT_TEMPLATE;
        Element preset = findPreset(source.basePath + source.fileName, lookGuid);
        if (preset != null) {
            Document look = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element makeup = look.createElement("makeup");
            makeup.setAttribute("version", TemplateUtils.TEMPLATE_VERSION);
            makeup.appendChild(look.importNode(preset, true));
            look.appendChild(makeup);
            result.lookFile = new File(folder, lookGuid + ".xml");
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(look), new StreamResult(result.lookFile));
            result.firstSubImageUri = inTemplate(source, preset.getAttribute("thumbnail"));
            result.secondSubImageUri = inTemplate(source, preset.getAttribute("preview_image"));
        }
        return result;
    }

    private static Element findPreset(String templatePath, String lookGuid) throws Exception {
        InputStream in = AssetUtils.openAssetStream(templatePath);
        try {
            NodeList presets = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getElementsByTagName("preset");
            for (int i = 0; i < presets.getLength(); i++) {
                Element preset = (Element) presets.item(i);
                if (preset.getAttribute("guid").equals(lookGuid)) {
                    return preset;
                }
            }
            return null;
        } finally {
            IO.closeQuietly(in);
        }
    }

    /** A path that the template gives relative to its folder; null when it gives none. */
    private static String inTemplate(TemplateUtils.SourceInfo source, String path) {
        return path.isEmpty() ? null : source.basePath + path;
    }
}
