// The few pieces of a browser that the patcher page uses, for running it in Rhino: XMLHttpRequest
// (the screen's served files through host.fetch, the page's own blobs), Blob and object URLs,
// FileReader's data URLs, a link's click (a download, handed to host.download) and console.
var console = {
    log: function (message) { host.console(String(message), false); },
    error: function (message) { host.console(String(message), true); }
};
var blobs = {}, blobCount = 0;
function Blob(parts) { this.bytes = parts[0]; }
var URL = {
    createObjectURL: function (blob) {
        var url = 'blob:null/' + blobCount++;
        blobs[url] = blob;
        return url;
    }
};
function XMLHttpRequest() {}
XMLHttpRequest.prototype.open = function (method, url) { this.url = url; };
XMLHttpRequest.prototype.send = function () {
    if (this.url in blobs) {
        this.response = blobs[this.url];
    } else {
        var served = host.fetch(this.url), bytes = new Uint8Array(served.length);
        for (var i = 0; i < served.length; i++) bytes[i] = served[i] & 0xff;
        this.response = bytes.buffer;
    }
    this.onload();
};
function FileReader() {}
FileReader.prototype.readAsDataURL = function (blob) {
    var bytes = java.lang.reflect.Array.newInstance(java.lang.Byte.TYPE, blob.bytes.length);
    for (var i = 0; i < bytes.length; i++) bytes[i] = blob.bytes[i] << 24 >> 24;
    this.result = 'data:application/octet-stream;base64,' + java.util.Base64.getEncoder().encodeToString(bytes);
    this.onloadend();
};
var document = {
    createElement: function () {
        return {click: function () { host.download(this.href, this.download); }};
    }
};
