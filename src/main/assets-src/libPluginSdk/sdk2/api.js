// The plug-in SDK's script: shows the views' saved text and visibility, loads the plug-in's style,
// configs, view binding and script (and on the layout editor's page the editing script,
// sdkViewManager.js), then tells the app that the page runs (RunState state 1 lifts the loading
// mask).
(function () {
    if (window.sdkApiLoaded) return;
    window.sdkApiLoaded = true;
    var host = 'http://plugin.host.example';
    var origConsole = window.console;
    window.origConsole = origConsole;

    // What is not a string goes to the debug console with its type, e.g. [object Array].
    function wrap(name) {
        var orig = origConsole[name];
        return function (value) {
            if (arguments.length === 1 && typeof value !== 'string') {
                var text;
                try {
                    text = JSON.stringify(value);
                } catch (e) {
                    text = String(value);
                }
                orig.call(origConsole, JSON.stringify({
                    dataType: Object.prototype.toString.call(value),
                    message: text === undefined ? String(value) : text
                }));
            } else {
                orig.apply(origConsole, arguments);
            }
        };
    }
    window.console = {
        log: wrap('log'), info: wrap('info'), warn: wrap('warn'), error: wrap('error'),
        debug: wrap('debug')
    };

    document.title = '插件';
    var head = document.getElementsByTagName('head')[0];
    var style = document.createElement('link');
    style.rel = 'stylesheet';
    style.href = host + '/plugin/main.css';
    head.appendChild(style);

    var scripts = ['/plugin/configs.js', '/plugin/viewBinding.js', '/plugin/main.js'];
    // The layout editor's page (its main view in data-mode "edit") takes the editing script too.
    var mainView = document.getElementById('sdk2_editExtension_main_view');
    if (mainView && mainView.getAttribute('data-mode') === 'edit') {
        scripts.push('/sdk2/sdkViewManager.js');
    }
    // In either mode the page shows each view as the document keeps it: its text (data-text, as
    // html) and its visibility (data-visibility: invisible keeps its room, gone takes none).
    var texts = mainView ? mainView.querySelectorAll('[data-text]') : [];
    for (var i = 0; i < texts.length; i++) {
        texts[i].innerHTML = texts[i].getAttribute('data-text');
    }
    var hidden = mainView ? mainView.querySelectorAll('[data-visibility]') : [];
    for (var j = 0; j < hidden.length; j++) {
        var visibility = hidden[j].getAttribute('data-visibility');
        hidden[j].style.visibility = visibility === 'invisible' ? 'hidden' : '';
        hidden[j].style.display = visibility === 'gone' ? 'none' : '';
    }
    function next(i) {
        if (i === scripts.length) {
            origConsole.log('RunState_{"page":"sdk2-api","message":"插件已加载","state":1}');
            return;
        }
        var script = document.createElement('script');
        script.type = 'text/javascript';
        script.src = host + scripts[i];
        script.onload = function () { next(i + 1); };
        script.onerror = function () { next(i + 1); };
        head.appendChild(script);
    }
    next(0);
})();
