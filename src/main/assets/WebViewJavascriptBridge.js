/* 页面端的 JS 桥，页面加载完成时由 BridgeWebViewClient 注入（以 javascript: 地址载入，故只用块注释、语句都以分号结束）。
   页面：WebViewJavascriptBridge.callHandler(name, data, callback) 调用本地 handler，registerHandler(name, fn(data, responseCallback)) 供本地调用；
   桥就绪时 document 上触发 WebViewJavascriptBridgeReady 事件。 */
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var handlers = {};
    var callbacks = {};
    var defaultHandler = null;
    var uniqueId = 0;

    /* 每条消息一个隐藏 iframe，其地址由本地 BridgeWebViewClient 截获 */
    function send(message) {
        var frame = document.createElement('iframe');
        frame.style.display = 'none';
        frame.src = 'yy://message/' + encodeURIComponent(JSON.stringify(message));
        document.documentElement.appendChild(frame);
        setTimeout(function () {
            document.documentElement.removeChild(frame);
        }, 0);
    }

    window.WebViewJavascriptBridge = {
        init: function (handler) {
            defaultHandler = handler;
        },
        registerHandler: function (name, handler) {
            handlers[name] = handler;
        },
        callHandler: function (name, data, callback) {
            var message = {handlerName: name, data: data};
            if (callback) {
                message.callbackId = 'cb_' + (++uniqueId) + '_' + new Date().getTime();
                callbacks[message.callbackId] = callback;
            }
            send(message);
        },
        _handleMessageFromNative: function (message) {
            if (message.responseId) {
                var callback = callbacks[message.responseId];
                delete callbacks[message.responseId];
                if (callback) {
                    callback(message.responseData);
                }
                return;
            }
            var handler = message.handlerName ? handlers[message.handlerName] : defaultHandler;
            if (handler) {
                handler(message.data, function (responseData) {
                    if (message.callbackId) {
                        send({responseId: message.callbackId, responseData: responseData});
                    }
                });
            }
        }
    };
    var event = document.createEvent('Events');
    event.initEvent('WebViewJavascriptBridgeReady');
    event.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(event);
})();
