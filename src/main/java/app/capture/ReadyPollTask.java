/*
 * Drives one capture poll on the handler. Each run either asks the page whether it is ready or,
 * once 40 seconds have passed since startTime, extracts whatever the page holds right away. The
 * readiness answer goes to ReadyCheckCallback, which either starts extraction or posts this same
 * task again 350 ms later. The task and the callback alternate until one of them hands a result to
 * ScriptResultCallback. All of them share the BooleanRef flag, and any run after the flag is set
 * does nothing.
 */
package app.capture;

import android.os.Handler;
import android.view.ViewGroup;
import android.webkit.WebView;

import kotlin.jvm.internal.Ref;

/** 每 350ms 检测一次页面，达到超时后会把当前可用结果交给后续逻辑处理。 */
public final class ReadyPollTask implements Runnable {
    /**
     * Shared done flag; it becomes true in finishCapture and is checked first on every run.
     */
    public final Ref.BooleanRef state;
    /**
     * Wall-clock milliseconds, in the units of System.currentTimeMillis, from which the 40 second
     * deadline is measured. It stays fixed because the callback reposts this same instance.
     */
    public final long startTime;
    public final WebView webView;
    public final Handler handler;
    public final ResultSink resultSink;
    public final ViewGroup root;

    /**
     * Stores the capture's shared objects; each poll passes them all, plus this instance, to a new
     * ReadyCheckCallback.
     */
    public ReadyPollTask(Ref.BooleanRef state, long startTime, WebView webView, Handler handler, ResultSink resultSink,
                         ViewGroup root) {
        this.state = state;
        this.startTime = startTime;
        this.webView = webView;
        this.handler = handler;
        this.resultSink = resultSink;
        this.root = root;
    }

    /**
     * evaluateJavascript must be called on the WebView's UI thread, so the handler this task is
     * posted to has to run on that thread.
     */
    public final void run() {
        // A run that is still queued after the flag is set ends here without touching the
        // destroyed WebView.
        if (!state.element) {
            // Example: a startTime of 1000 and a current time of 41000 give 40000, which meets the
            // limit, so extraction runs even though the page never reported ready.
            if (System.currentTimeMillis() - startTime >= 40000) {
                WebView webView = this.webView;
                // The same extraction script that ReadyCheckCallback uses; on timeout it still
                // returns what it finds, which may be empty lists with src none. When no image is
                // found, videoUrl comes from the video's play address lists, then from each
                // bit_rate entry's play_addr, and a /playwm/ segment is replaced with /play/. The
                // title falls back to document.title with a trailing site suffix cut off, and the
                // cover falls back to the first image.
                String script = "\n        (function(){\n          try {\n            function firstUrl(node) {\n              if (!node) return '';\n              var list = node.url_list || node.urlList || null;\n              if (Array.isArray(list) && list.length) {\n                for (var i = 0; i < list.length; i++) {\n                  var u = typeof list[i] === 'string'\n                    ? list[i]\n                    : (list[i] && (list[i].src || list[i].url) || '');\n                  if (u) return String(u);\n                }\n              }\n              if (Array.isArray(node) && node.length) {\n                for (var j = 0; j < node.length; j++) {\n                  var v = typeof node[j] === 'string'\n                    ? node[j]\n                    : (node[j] && (node[j].src || node[j].url) || '');\n                  if (v) return String(v);\n                }\n              }\n              return '';\n            }\n\n            function motionUrl(item) {\n              if (!item || !item.video) return '';\n              var v = item.video;\n              var direct = firstUrl(v.playAddr) || firstUrl(v.play_addr)\n                || firstUrl(v.playApi) || firstUrl(v.play_addr_h264)\n                || firstUrl(v.downloadAddr) || firstUrl(v.download_addr);\n              if (direct) return direct;\n              var list = v.playAddr || v.play_addr || null;\n              if (list && list.length && list[0]) {\n                return String(list[0].src || list[0].url || '');\n              }\n              return '';\n            }\n\n            function hookDetail() {\n              var raw = window.__yunxAwemeDetail || '';\n              if (!raw) return null;\n              try {\n                var root = JSON.parse(raw);\n                return root.aweme_detail || root.awemeDetail || (root.data && root.data.aweme_detail) || null;\n              } catch(e) { return null; }\n            }\n\n            function readSsrDetail() {\n              var node = document.querySelector('#RENDER_DATA');\n              if (node && node.textContent) {\n                try {\n                  var app = JSON.parse(decodeURIComponent(node.textContent)).app;\n                  if (app && app.videoDetail) return app.videoDetail;\n                } catch(e) {}\n              }\n              try {\n                var ssr = window.SSR_RENDER_DATA;\n                if (ssr && ssr.app && ssr.app.videoDetail) return ssr.app.videoDetail;\n              } catch(e) {}\n              return null;\n            }\n\n            function imagesFrom(node) {\n              if (!node || !node.length) return null;\n              var list = [];\n              var mlist = [];\n              for (var i = 0; i < node.length; i++) {\n                var item = node[i];\n                var u = firstUrl(item)\n                  || firstUrl(item && item.display_image)\n                  || firstUrl(item && item.owner_watermark_image);\n                if (u) {\n                  list.push(u);\n                  mlist.push(motionUrl(item));\n                }\n              }\n              return list.length ? { images: list, motions: mlist } : null;\n            }\n\n            function videoSrcOf(video) {\n              if (!video) return '';\n              var src = video.currentSrc || video.src || video.getAttribute('src') || '';\n              if (!src) {\n                var source = video.querySelector('source');\n                if (source) src = source.src || source.getAttribute('src') || '';\n              }\n              return src;\n            }\n\n            function domMotionUrl(img) {\n              var slide = img.closest ? img.closest('[class*=\"dySwiperSlide\"], [class*=\"swiper-slide\"]') : null;\n              if (!slide) return '';\n              var videos = slide.querySelectorAll('video');\n              var fallback = '';\n              for (var i = 0; i < videos.length; i++) {\n                var s = videoSrcOf(videos[i]);\n                if (!s) continue;\n                if (s.indexOf('douyinvod.com') >= 0 && s.indexOf('/video/tos/') >= 0) return s;\n                if (!fallback && s.indexOf('douyinstatic.com') < 0) fallback = s;\n              }\n              return fallback;\n            }\n\n            function domWorkImages() {\n              var seen = [];\n              var images = [];\n              var motions = [];\n              var all = document.querySelectorAll('img');\n              for (var i = 0; i < all.length; i++) {\n                var s = all[i].src || '';\n                if (s.indexOf('douyinpic') < 0 || s.indexOf('WEBPC_RELATED') >= 0) continue;\n                var isWork = s.indexOf('biz_tag=aweme_images') >= 0 || s.indexOf('tplv-dy-aweme-images') >= 0;\n                if (!isWork || seen.indexOf(s) >= 0) continue;\n                seen.push(s);\n                images.push(s);\n                motions.push(domMotionUrl(all[i]));\n              }\n              return images.length ? { images: images, motions: motions } : null;\n            }\n\n            var hooked = hookDetail();\n            var ssr = readSsrDetail();\n\n            var images = [];\n            var motions = [];\n            var src = 'none';\n            var picked = imagesFrom(ssr && ssr.images);\n            if (picked) { src = 'ssr'; }\n            if (!picked) {\n              picked = imagesFrom(hooked && hooked.images);\n              if (picked) { src = 'hook'; }\n            }\n            if (!picked) {\n              picked = imagesFrom(hooked && hooked.image_post_info && hooked.image_post_info.images);\n              if (picked) { src = 'hook'; }\n            }\n            if (picked) {\n              images = picked.images;\n              motions = picked.motions;\n            } else {\n              var domPicked = domWorkImages();\n              if (domPicked) {\n                images = domPicked.images;\n                motions = domPicked.motions;\n                src = 'dom';\n              }\n            }\n\n            var videoUrl = '';\n            var v = (hooked && hooked.video) || (ssr && ssr.video) || null;\n            if (images.length === 0 && v) {\n              videoUrl = firstUrl(v.play_addr) || firstUrl(v.playAddr) || firstUrl(v.play_addr_h264) || '';\n              if (!videoUrl && Array.isArray(v.bit_rate)) {\n                for (var j = 0; j < v.bit_rate.length; j++) {\n                  videoUrl = firstUrl(v.bit_rate[j].play_addr);\n                  if (videoUrl) break;\n                }\n              }\n              if (videoUrl) videoUrl = videoUrl.replace('/playwm/', '/play/');\n            }\n\n            var d = hooked || ssr || {};\n            var title = d.desc || '';\n            if (!title) {\n              var pt = document.title || '';\n              var tail = pt.lastIndexOf(' - 抖音');\n              if (tail > 0) pt = pt.substring(0, tail);\n              title = pt;\n            }\n            var author = (d.author && (d.author.nickname || d.author.unique_id))\n              || (d.authorInfo && (d.authorInfo.nickname || d.authorInfo.nickName)) || '';\n            var uid = (d.author && d.author.uid ? String(d.author.uid) : '')\n              || (d.authorInfo && d.authorInfo.uid ? String(d.authorInfo.uid) : '');\n            var createTime = d.createTime || d.create_time || 0;\n            var cover = (v && (firstUrl(v.cover) || firstUrl(v.origin_cover))) || (images[0] || '');\n\n            return JSON.stringify({\n              title: title,\n              desc: d.desc || title,\n              author: author,\n              uid: uid,\n              createTime: createTime,\n              cover: cover,\n              videoUrl: videoUrl,\n              images: images,\n              motions: motions,\n              src: src\n            });\n          } catch(e) {\n            return '';\n          }\n        })()\n    ";
                // The return stops this run from also starting a readiness check.
                webView.evaluateJavascript(script, new ScriptResultCallback(0, resultSink, handler, root, webView, state));
                return;
            }
            // Answers true at once if the window detail string is longer than 20 characters.
            // Otherwise it counts distinct work images and keeps the first-seen time, last count
            // and stable-since time on window across polls. It answers true once the count has
            // stayed the same for 1500 ms or 8000 ms have passed since images first appeared.
            // Example: 3 images at 0 ms, 5 at 700 ms and still 5 at 2200 ms gives true.
            // isWorkImage is declared after the return but still works, because function
            // declarations are hoisted.
            webView.evaluateJavascript("\n        (function(){\n          try {\n            var raw = window.__yunxAwemeDetail;\n            if (typeof raw === 'string' && raw.length > 20) return 'true';\n            var now = Date.now();\n            var unique = [];\n            var imgs = document.querySelectorAll('img');\n            for (var i = 0; i < imgs.length; i++) {\n              var src = imgs[i].src || '';\n              if (!isWorkImage(src)) continue;\n              if (unique.indexOf(src) < 0) unique.push(src);\n            }\n            if (unique.length > 0) {\n              if (!window.__yunxDomFirstSeenAt) {\n                window.__yunxDomFirstSeenAt = now;\n                window.__yunxDomLastCount = unique.length;\n                window.__yunxDomStableSince = now;\n              } else if (unique.length !== window.__yunxDomLastCount) {\n                window.__yunxDomLastCount = unique.length;\n                window.__yunxDomStableSince = now;\n              }\n              if (now - window.__yunxDomStableSince >= 1500 || now - window.__yunxDomFirstSeenAt >= 8000) {\n                return 'true';\n              }\n            }\n          } catch(e) {}\n          return 'false';\n          function isWorkImage(s) {\n            if (!s || s.indexOf('douyinpic.com') < 0) return false;\n            if (s.indexOf('WEBPC_RELATED') >= 0) return false;\n            return s.indexOf('biz_tag=aweme_images') >= 0 || s.indexOf('tplv-dy-aweme-images') >= 0;\n          }\n        })()\n    ", new ReadyCheckCallback(state, webView, handler, this, resultSink, root));
        }
    }
}
