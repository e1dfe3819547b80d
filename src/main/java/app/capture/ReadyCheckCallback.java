/*
 * Receives the answer of the readiness script that ReadyPollTask runs, and chooses the next step
 * of a capture. A true answer starts the extraction script, and its result goes to a
 * ScriptResultCallback built with the same sink, handler, root, WebView and flag. Any other
 * answer, including null or an unparseable value, schedules the same poll task again 350 ms later.
 * Nothing happens once the shared flag is set, so an answer that arrives after finishCapture
 * neither extracts nor reposts.
 */
package app.capture;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** 非阻塞检测结果安全解析后，再执行真正的数据抽取脚本。 */
public final class ReadyCheckCallback implements ValueCallback {
    /**
     * Shared with ReadyPollTask and finishCapture. Once finishCapture sets element, every later poll and
     * callback does nothing.
     */
    public final Ref.BooleanRef state;
    /**
     * The page being polled; the extraction script runs in it, and it is handed on so the final
     * step can tear it down.
     */
    public final WebView webView;
    public final Handler handler;
    /**
     * The task that ran this check. Reposting this instance instead of a new one keeps its
     * startTime, so the 40 second deadline in ReadyPollTask still counts from the original start.
     */
    public final ReadyPollTask readyPollTask;
    public final ResultSink resultSink;
    public final ViewGroup root;

    /**
     * ReadyPollTask builds a new callback on every poll, bundling the capture's shared objects
     * with itself as the task to repost.
     */
    public ReadyCheckCallback(Ref.BooleanRef state, WebView webView, Handler handler, ReadyPollTask readyPollTask,
                              ResultSink resultSink, ViewGroup root) {
        this.state = state;
        this.webView = webView;
        this.handler = handler;
        this.readyPollTask = readyPollTask;
        this.resultSink = resultSink;
        this.root = root;
    }

    /**
     * evaluateJavascript delivers the script's return value here as JSON-encoded text.
     */
    public final void onReceiveValue(Object obj) {
        // The value may be null; parseStringResult returns null for it, so that case ends in a
        // repost.
        String str = (String) obj;
        if (!state.element) {
            // The readiness script returns the string 'true', which arrives as JSON text with
            // quotes around it; parseStringResult removes that encoding, so the comparison sees
            // true. A 'false' answer decodes to false and leads to the repost below.
            if (Intrinsics.areEqual(JsResultHelper.parseStringResult(str), "true")) {
                WebView webView = this.webView;
                // Builds one JSON string with title, desc, author, uid, createTime, cover,
                // videoUrl, images, motions and src. Images come from the first source that yields
                // any: the server-rendered detail, then the detail a page hook stored on window
                // (its images, then image_post_info.images), then img tags in the DOM. src records
                // which source won, or none. motions stays index-aligned with images and holds an
                // empty string where an item has no clip. An exception anywhere inside returns an
                // empty string.
                String script = "\n        (function(){\n          try {\n            function firstUrl(node) {\n              if (!node) return '';\n              var list = node.url_list || node.urlList || null;\n              if (Array.isArray(list) && list.length) {\n                for (var i = 0; i < list.length; i++) {\n                  var u = typeof list[i] === 'string'\n                    ? list[i]\n                    : (list[i] && (list[i].src || list[i].url) || '');\n                  if (u) return String(u);\n                }\n              }\n              if (Array.isArray(node) && node.length) {\n                for (var j = 0; j < node.length; j++) {\n                  var v = typeof node[j] === 'string'\n                    ? node[j]\n                    : (node[j] && (node[j].src || node[j].url) || '');\n                  if (v) return String(v);\n                }\n              }\n              return '';\n            }\n\n            function motionUrl(item) {\n              if (!item || !item.video) return '';\n              var v = item.video;\n              var direct = firstUrl(v.playAddr) || firstUrl(v.play_addr)\n                || firstUrl(v.playApi) || firstUrl(v.play_addr_h264)\n                || firstUrl(v.downloadAddr) || firstUrl(v.download_addr);\n              if (direct) return direct;\n              var list = v.playAddr || v.play_addr || null;\n              if (list && list.length && list[0]) {\n                return String(list[0].src || list[0].url || '');\n              }\n              return '';\n            }\n\n            function hookDetail() {\n              var raw = window.__yunxAwemeDetail || '';\n              if (!raw) return null;\n              try {\n                var root = JSON.parse(raw);\n                return root.aweme_detail || root.awemeDetail || (root.data && root.data.aweme_detail) || null;\n              } catch(e) { return null; }\n            }\n\n            function readSsrDetail() {\n              var node = document.querySelector('#RENDER_DATA');\n              if (node && node.textContent) {\n                try {\n                  var app = JSON.parse(decodeURIComponent(node.textContent)).app;\n                  if (app && app.videoDetail) return app.videoDetail;\n                } catch(e) {}\n              }\n              try {\n                var ssr = window.SSR_RENDER_DATA;\n                if (ssr && ssr.app && ssr.app.videoDetail) return ssr.app.videoDetail;\n              } catch(e) {}\n              return null;\n            }\n\n            function imagesFrom(node) {\n              if (!node || !node.length) return null;\n              var list = [];\n              var mlist = [];\n              for (var i = 0; i < node.length; i++) {\n                var item = node[i];\n                var u = firstUrl(item)\n                  || firstUrl(item && item.display_image)\n                  || firstUrl(item && item.owner_watermark_image);\n                if (u) {\n                  list.push(u);\n                  mlist.push(motionUrl(item));\n                }\n              }\n              return list.length ? { images: list, motions: mlist } : null;\n            }\n\n            function videoSrcOf(video) {\n              if (!video) return '';\n              var src = video.currentSrc || video.src || video.getAttribute('src') || '';\n              if (!src) {\n                var source = video.querySelector('source');\n                if (source) src = source.src || source.getAttribute('src') || '';\n              }\n              return src;\n            }\n\n            function domMotionUrl(img) {\n              var slide = img.closest ? img.closest('[class*=\"dySwiperSlide\"], [class*=\"swiper-slide\"]') : null;\n              if (!slide) return '';\n              var videos = slide.querySelectorAll('video');\n              var fallback = '';\n              for (var i = 0; i < videos.length; i++) {\n                var s = videoSrcOf(videos[i]);\n                if (!s) continue;\n                if (s.indexOf('douyinvod.com') >= 0 && s.indexOf('/video/tos/') >= 0) return s;\n                if (!fallback && s.indexOf('douyinstatic.com') < 0) fallback = s;\n              }\n              return fallback;\n            }\n\n            function domWorkImages() {\n              var seen = [];\n              var images = [];\n              var motions = [];\n              var all = document.querySelectorAll('img');\n              for (var i = 0; i < all.length; i++) {\n                var s = all[i].src || '';\n                if (s.indexOf('douyinpic') < 0 || s.indexOf('WEBPC_RELATED') >= 0) continue;\n                var isWork = s.indexOf('biz_tag=aweme_images') >= 0 || s.indexOf('tplv-dy-aweme-images') >= 0;\n                if (!isWork || seen.indexOf(s) >= 0) continue;\n                seen.push(s);\n                images.push(s);\n                motions.push(domMotionUrl(all[i]));\n              }\n              return images.length ? { images: images, motions: motions } : null;\n            }\n\n            var hooked = hookDetail();\n            var ssr = readSsrDetail();\n\n            var images = [];\n            var motions = [];\n            var src = 'none';\n            var picked = imagesFrom(ssr && ssr.images);\n            if (picked) { src = 'ssr'; }\n            if (!picked) {\n              picked = imagesFrom(hooked && hooked.images);\n              if (picked) { src = 'hook'; }\n            }\n            if (!picked) {\n              picked = imagesFrom(hooked && hooked.image_post_info && hooked.image_post_info.images);\n              if (picked) { src = 'hook'; }\n            }\n            if (picked) {\n              images = picked.images;\n              motions = picked.motions;\n            } else {\n              var domPicked = domWorkImages();\n              if (domPicked) {\n                images = domPicked.images;\n                motions = domPicked.motions;\n                src = 'dom';\n              }\n            }\n\n            var videoUrl = '';\n            var v = (hooked && hooked.video) || (ssr && ssr.video) || null;\n            if (images.length === 0 && v) {\n              videoUrl = firstUrl(v.play_addr) || firstUrl(v.playAddr) || firstUrl(v.play_addr_h264) || '';\n              if (!videoUrl && Array.isArray(v.bit_rate)) {\n                for (var j = 0; j < v.bit_rate.length; j++) {\n                  videoUrl = firstUrl(v.bit_rate[j].play_addr);\n                  if (videoUrl) break;\n                }\n              }\n              if (videoUrl) videoUrl = videoUrl.replace('/playwm/', '/play/');\n            }\n\n            var d = hooked || ssr || {};\n            var title = d.desc || '';\n            if (!title) {\n              var pt = document.title || '';\n              var tail = pt.lastIndexOf(' - 抖音');\n              if (tail > 0) pt = pt.substring(0, tail);\n              title = pt;\n            }\n            var author = (d.author && (d.author.nickname || d.author.unique_id))\n              || (d.authorInfo && (d.authorInfo.nickname || d.authorInfo.nickName)) || '';\n            var uid = (d.author && d.author.uid ? String(d.author.uid) : '')\n              || (d.authorInfo && d.authorInfo.uid ? String(d.authorInfo.uid) : '');\n            var createTime = d.createTime || d.create_time || 0;\n            var cover = (v && (firstUrl(v.cover) || firstUrl(v.origin_cover))) || (images[0] || '');\n\n            return JSON.stringify({\n              title: title,\n              desc: d.desc || title,\n              author: author,\n              uid: uid,\n              createTime: createTime,\n              cover: cover,\n              videoUrl: videoUrl,\n              images: images,\n              motions: motions,\n              src: src\n            });\n          } catch(e) {\n            return '';\n          }\n        })()\n    ";
                // ReadyPollTask uses the same script and callback type on timeout, but passes 0
                // instead of 1 as the first argument.
                webView.evaluateJavascript(script, new ScriptResultCallback(1, resultSink, handler, root, webView, state));
                // Returning here skips the repost, so polling stops and only the extraction result
                // carries the capture forward.
                return;
            }
            // The page is not ready yet, so poll again in 350 ms on the same handler. The flag
            // check above means no repost happens after finishCapture has set the flag and cleared
            // this handler's queue.
            handler.postDelayed(readyPollTask, 350);
        }
    }
}
