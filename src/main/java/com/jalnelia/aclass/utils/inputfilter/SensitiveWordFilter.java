/*
 * Detects banned words in text with a character trie built from a word list downloaded from the
 * server. init() downloads the list on a background thread when no trie exists; the download
 * callback reads the file into a lowercase set, builds the trie and posts the result to the
 * listener on the main thread. containsSensitiveWord() lowercases the text and tries a trie walk
 * from each position. The trie is static, so every instance shares it and release() on any
 * instance clears it for all of them.
 */
package com.jalnelia.aclass.utils.inputfilter;

import android.os.Handler;
import android.os.Looper;

import com.base.utils.ItemSelectListener;
import com.jalnelia.aclass.http.ServerUrls;
import com.velnovio.utils.ThreadUtils;
import com.jalnelia.aclass.utils.downloadfile.DownloadListener;
import com.jalnelia.aclass.utils.downloadfile.DownloadManager;
import com.jalnelia.aclass.utils.downloadfile.DownloadTask;
import com.jalnelia.aclass.utils.FileUtils;
import com.drariza.rtc.pellemex.RecorderLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/*敏感词过滤*/
public class SensitiveWordFilter {

    /**
     * Nested maps keyed by one-character strings, plus an "isEnd" entry of "0" or "1" per node;
     * null means not loaded.
     */
    private static Map<String, Object> keywordTree;
    private static final String cacheDir = ServerUrls.getSensiWordsUrl();
    private final String TAG = "SensiWordsFilter";

    private DownloadManager downloader = new DownloadManager();
    /*
     * 读取敏感词词库、存于Set
     */
    private Set<String> loadWords(File file) {
        // Lowercasing here pairs with the lowercasing in containsSensitiveWord, making matching
        // case-insensitive; the set drops duplicate lines.
        Set<String> list = new HashSet<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8));
            String line;
            while ((line = br.readLine()) != null) {
                list.add(line.toLowerCase());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    /*
     * 将敏感词库加入到HashMap中，算法DFA
     */
    private Map<String, Object> buildKeywordTree(Collection<String> words) {
        if (words == null) {
            return null;
        }
        // Words "ab" and "ac" give {a:{isEnd:0, b:{isEnd:1}, c:{isEnd:1}}}; character keys never
        // clash with "isEnd" because each is one character long.
        Map<String, Object> wordsTree = new HashMap<String, Object>(words.size());
        for (String word : words) {
            int wordLength = word.length();
            Map<String, Object> nowHashMap = wordsTree;
            for (int i = 0; i < wordLength; i++) {
                char keyChar = word.charAt(i);
                String key = String.valueOf(keyChar);
                Map<String, Object> wordMap = (Map<String, Object>) nowHashMap.get(key);
                if (wordMap == null) {
                    wordMap = new HashMap<String, Object>(2);
                    wordMap.put("isEnd", "0");
                    nowHashMap.put(key, wordMap);
                }
                nowHashMap = wordMap;
                // A word that is a prefix of a longer one sets isEnd to "1" on the shared node,
                // and an empty line adds nothing.
                if (i == wordLength - 1) {
                    nowHashMap.put("isEnd", "1");
                }
            }
        }
        return wordsTree;
    }

    /**
     * 下载敏感词
     */
    private void downloadWords(ItemSelectListener listener){
        // Download callbacks arrive on the Looper of the thread that built this filter, so results
        // are re-posted to the main thread before the listener runs.
        Handler handler = new Handler(Looper.getMainLooper());
        DownloadTask task = new DownloadTask(cacheDir, "sensi_words.txt", FileUtils.getInternalFilesDir());
        downloader.download(task, new DownloadListener(){
            @Override
            public void onFailure() {
                keywordTree = null;
                if (listener != null) {
                    RecorderLog.logDebug(TAG, "download sensi_words.txt is failed");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemSelected(false);
                        }
                    });
                }
            }

            @Override
            public void onSuccess(String s) {
                RecorderLog.logDebug(TAG, "download sensi_words.txt is succeed");
                // The file is read and the trie built on the callback thread before the listener
                // is notified.
                Set<String> words = loadWords(new File(s));
                keywordTree = buildKeywordTree(words);/*初始化敏感词库Map*/
                if (listener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onItemSelected(true);
                        }
                    });
                }
            }
        }, false);
    }

    /**
     * 检测敏感词
     *
     * @param text 为将要检测的文本
     * @param i    为检测的起始位置
     * @return 匹配到敏感词时返回匹配的长度，否则返回0
     */
    private int matchLength(String text, int i) {
        // Callers must check for a loaded trie first; containsSensitiveWord does so.
        Map<String, Object> nowHashMap = keywordTree;
        if (nowHashMap == null){
            throw new RuntimeException("found keywords map is null");
        }
        int count = 0;
        int length = text.length();
        boolean flag = false;
        int matchFlag = 0;
        // The walk follows characters until a node is missing; the result is the number of
        // characters walked whenever any of them ended a word. With words "ab" and "abcd", text
        // "abcx" walks a, b (end), c, then stops at x, returning 3.
        for (int x = i; x < length; x++) {
            char word = text.charAt(x);
            nowHashMap = (Map<String, Object>) nowHashMap
                    .get(String.valueOf(word));
            if (nowHashMap != null) {
                matchFlag++;
                if ("1".equals(nowHashMap.get("isEnd"))) {
                    flag = true;
                }
            } else {
                break;
            }
        }
        if (flag) {
            count = matchFlag;
        }
        return count;
    }

    /**
     * 判断文字是否包含敏感字符
     *
     * @param text 文字
     * @return 若包含返回true，否则返回false
     */
    public boolean containsSensitiveWord(String text) {
        // Before a successful init, or after release, every text counts as clean.
        if (keywordTree == null){
            return false;
        }
        boolean flag = false;
        text = text.toLowerCase();
        int length = text.length();
        // Any match from any start position ends the scan.
        for (int i = 0; i < length; i++) {
            int matchFlag = this.matchLength(text, i);
            if (matchFlag > 0) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /**
     * With a trie already built, the listener is called at once on the caller's thread; otherwise
     * it is called later on the main thread. A second call made before the first download ends
     * reaches download() while it is busy, which returns without calling back.
     */
    public void init(ItemSelectListener<Boolean> listener){
        /*初始化敏感词库Map*/
        if (keywordTree == null) {
            ThreadUtils.submit2(() -> {
                downloadWords(listener);
            });
        }else {
            if (listener != null) {
                listener.onItemSelected(true);
            }
        }
    }

    /**
     * Because the trie is static, clearing it here makes containsSensitiveWord return false for
     * every instance.
     */
    public void release(){
        if (downloader != null) {
            downloader.release();
            downloader = null;
        }
        if (keywordTree != null) {
            keywordTree.clear();
            keywordTree = null;
        }
    }
}
