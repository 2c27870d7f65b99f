/*
 * Works on article HTML as plain strings. It finds the first YouTube src URL, turns a watch or
 * embed URL into a thumbnail URL, and swaps the first iframe for a clickable preview block.
 * replaceYouTubeIframeWithImg uses findYouTubeUrlVideo to decide whether any swap happens.
 */
package fr.cyratro.droidsoft.util;

public class YouTubeUtil {

    public static String findYouTubeUrlVideo(String html){
        String videoUrl = null;

        // http is checked before https, so http wins if both appear; the URL starts at the first
        // occurrence of the prefix anywhere in the HTML.
        if(html.contains("src=\"http://www.youtube")){
            videoUrl = html.substring(html.indexOf("http://www.youtube"));
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("\""));
        }
        else if(html.contains("src=\"https://www.youtube")){
            videoUrl = html.substring(html.indexOf("https://www.youtube"));
            videoUrl = videoUrl.substring(0, videoUrl.indexOf("\""));
        }

        return videoUrl;
    }

    public static String getPreviewImage(String youTubeUrl){
        String id = null;
        if(youTubeUrl.contains("youtube")){
            // If the URL is an http://watch?v= video
            if(youTubeUrl.contains("v=")){
                id = youTubeUrl.substring(youTubeUrl.indexOf("v=")+2);
            }
            // If it's an embed video
            else{
                // Adds 7, the length of "/embed/", so ".../embed/abc?rel=0" gives "abc?rel=0" and
                // the "?" cut leaves "abc".
                id = youTubeUrl.substring(youTubeUrl
                        .indexOf("/embed/") + 7);
            }
            if(id.contains("?")){
                id = id.substring(0, id.indexOf("?"));
            }
            if(id.contains("&")){
                id = id.substring(0, id.indexOf("&"));
            }
            return "https://img.youtube.com/vi/"+id+"/0.jpg";
        }
        else{
            // A URL without "youtube" gets the fixed C.URL_IMG_YOUTUBE image.
            return C.URL_IMG_YOUTUBE;
        }
    }

    public static String replaceYouTubeIframeWithImg(String html, String imgUrl, String javascriptOnClick){
        String youTubeSrc = YouTubeUtil.findYouTubeUrlVideo(html);
        if (youTubeSrc != null) {

            // Needs an "<iframe" and a "</iframe>" in the HTML; everything between them, plus the
            // 9-character closing tag, is replaced.
            String preIFrame = html.substring(0,
                    html.indexOf("<iframe"));
            String postIFrame = html.substring(
                    html.indexOf("</iframe>") + 9, html.length());
            // Shows the thumbnail with the C.URL_IMG_YOUTUBE image centred over it. The script
            // goes inside single quotes, so javascriptOnClick must not contain a single quote.
            String imgHtml = "<div onclick='javascript: "
                    + javascriptOnClick
                    + "' style='position:relative; height:16.2em; width:100%;'><img src='"
                    + imgUrl
                    + "' style='position:absolute; z-index:1; width:100%; display:block;'/><div style='text-align: center; position:absolute; z-index:2; width:100%;'><img src='" + C.URL_IMG_YOUTUBE + "'/></div></div><div style='clear:both'></div>";

            return preIFrame + imgHtml + postIFrame;
        }
        return html;
    }

}
