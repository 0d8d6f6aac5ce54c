// The SDK's layout-editing script: api.js loads it when the main view's data-mode is "edit" (the
// layout editor's page, PluginBuilder's document in edit mode, whose views are elements of class
// MyTagSelector). A tap on a view, or on the main view, makes it the selected box and reports its
// type and id to the editor (PokemonTools.showAddViewDialog); the editor then changes the
// selected box through sdkViewManager, as it changes its own element tree.
(function () {
    var main = document.getElementById('sdk2_editExtension_main_view');
    // The classes the document gives a view; setViewClassName keeps them.
    var viewClasses = ['MyTagSelector', 'TextView', 'Button', 'ButtonPress', 'ImageView', 'EditText',
        'Spinner', 'CheckBox', 'RowView', 'ColumnView'];
    var types = ['TextView', 'Button', 'ImageView', 'EditText', 'Spinner', 'CheckBox'];

    window.sdkViews = {currentSelectedBox: main};

    function box() {
        return sdkViews.currentSelectedBox;
    }

    // The main view and the row and column views are containers.
    function typeOf(view) {
        for (var i = 0; i < types.length; i++) {
            if (view.classList.contains(types[i])) return types[i];
        }
        return 'Container';
    }

    // Text comes as html (a line break as <br>), as the document's data-text holds it.
    function setText(view, text) {
        view.setAttribute('data-text', text);
        view.innerHTML = text;
    }

    // A new view as the document renders the element that WidgetTemplate makes for type.
    function createView(type, id) {
        var view = document.createElement(type === 'ImageView' ? 'img' : 'div');
        var kind = type.indexOf('EditText') === 0 ? 'EditText'
            : type === 'Button' ? 'Button ButtonPress' : type;
        view.className = 'MyTagSelector ' + kind;
        view.id = id;
        view.setAttribute('data-uuid', id);
        var text = {TextView: '文字', Button: '按钮', CheckBox: '勾选'}[type];
        if (text) setText(view, text);
        var inputType = {EditTextNumber: 'number', EditTextHex: 'hex', EditTextMultiline: 'multiline'}[type];
        if (inputType) view.setAttribute('data-inputtype', inputType);
        if (type === 'CheckBox') view.setAttribute('data-checked', 'false');
        if (type === 'Spinner') view.style.width = '200px';
        if (type === 'ImageView') {
            view.style.width = '64px';
            view.style.height = '64px';
        }
        return view;
    }

    window.sdkViewManager = {
        findSelectedBoxParent: function () {
            if (box() === main) return;
            sdkViews.currentSelectedBox = box().parentNode.closest('.MyTagSelector') || main;
        },
        setContainerOrientation: function (orientation) {
            box().classList.remove('RowView', 'ColumnView');
            box().classList.add(orientation === 'vertical' ? 'ColumnView' : 'RowView');
        },
        // name is a style property, as fontSize or align-items.
        setElementStyle: function (name, value) {
            box().style.setProperty(name.replace(/[A-Z]/g, function (c) {
                return '-' + c.toLowerCase();
            }), value);
        },
        setTextViewText: function (text) {
            setText(box(), text);
        },
        setViewClassName: function (className) {
            var kept = [];
            for (var i = 0; i < box().classList.length; i++) {
                if (viewClasses.indexOf(box().classList[i]) >= 0) kept.push(box().classList[i]);
            }
            if (className) kept.push(className);
            box().className = kept.join(' ');
        },
        setEditTextHint: function (hint) {
            box().setAttribute('data-hint', hint);
        },
        setEditTextType: function (inputType) {
            box().setAttribute('data-inputtype', inputType);
        },
        // visible, invisible (keeps its room) or gone.
        setViewVisibility: function (view, visibility) {
            view.setAttribute('data-visibility', visibility);
            view.style.visibility = visibility === 'invisible' ? 'hidden' : '';
            view.style.display = visibility === 'gone' ? 'none' : '';
        },
        setCheckBoxChecked: function (checked) {
            box().setAttribute('data-checked', checked);
        },
        setEditTextLines: function (lines) {
            box().setAttribute('data-lines', lines);
        },
        addViewBefore: function (type, id) {
            box().parentNode.insertBefore(createView(type, id), box());
        },
        addViewAfter: function (type, id) {
            box().parentNode.insertBefore(createView(type, id), box().nextSibling);
        },
        addViewInner: function (type, id) {
            box().appendChild(createView(type, id));
        },
        // The removed view stays the selected box until the next tap, as in the editor.
        removeView: function () {
            box().parentNode.removeChild(box());
        }
    };

    main.addEventListener('click', function (event) {
        sdkViews.currentSelectedBox = event.target.closest('.MyTagSelector') || main;
        PokemonTools.showAddViewDialog(typeOf(box()), box().id);
    });
})();
