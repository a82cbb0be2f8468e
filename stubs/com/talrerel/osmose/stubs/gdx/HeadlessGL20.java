/*
 * Keeps no GL state beyond one name counter: every setter, draw and delete call returns at once,
 * so nothing set is ever read back.
 */
package com.talrerel.osmose.stubs.gdx;

import com.badlogic.gdx.graphics.GL20;

/**
 * Stands in for the OpenGL ES 2.0 driver (Android's GLES20 behind an EGL context), which does not
 * exist under Robolectric or on a headless JVM. It draws nothing: object names are handed out in
 * sequence, shaders compile and link, queries answer zero (16 texture units). With it, libGDX's
 * meshes, batches and shaders are created as usual and only the drawing is skipped.
 */
public class HeadlessGL20 implements GL20 {
  /**
   * Shared by every single-name gen and create call, so names never repeat across kinds and
   * deleted ones are never reused; a driver numbers each kind apart.
   */
  private int lastId;

  @Override
  public void glActiveTexture(int p0) {
  }

  @Override
  public void glBindTexture(int p0, int p1) {
  }

  @Override
  public void glBlendFunc(int p0, int p1) {
  }

  @Override
  public void glClear(int p0) {
  }

  @Override
  public void glClearColor(float p0, float p1, float p2, float p3) {
  }

  @Override
  public void glClearDepthf(float p0) {
  }

  @Override
  public void glClearStencil(int p0) {
  }

  @Override
  public void glColorMask(boolean p0, boolean p1, boolean p2, boolean p3) {
  }

  @Override
  public void glCompressedTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, java.nio.Buffer p7) {
  }

  @Override
  public void glCompressedTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
  }

  @Override
  public void glCopyTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
  }

  @Override
  public void glCopyTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7) {
  }

  @Override
  public void glCullFace(int p0) {
  }

  @Override
  public void glDeleteTextures(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public void glDeleteTexture(int p0) {
  }

  @Override
  public void glDepthFunc(int p0) {
  }

  @Override
  public void glDepthMask(boolean p0) {
  }

  @Override
  public void glDepthRangef(float p0, float p1) {
  }

  @Override
  public void glDisable(int p0) {
  }

  @Override
  public void glDrawArrays(int p0, int p1, int p2) {
  }

  @Override
  public void glDrawElements(int p0, int p1, int p2, java.nio.Buffer p3) {
  }

  @Override
  public void glEnable(int p0) {
  }

  @Override
  public void glFinish() {
  }

  @Override
  public void glFlush() {
  }

  @Override
  public void glFrontFace(int p0) {
  }

  /**
   * Writes no names, unlike a driver; the other buffer-filling gen calls below do the same.
   */
  @Override
  public void glGenTextures(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public int glGenTexture() {
    return ++lastId;
  }

  @Override
  public int glGetError() {
    return 0;
  }

  @Override
  public void glGetIntegerv(int pname, java.nio.IntBuffer params) {
    // Absolute put, so the position stays: 16 for both texture-unit limits, 0 for all else, where
    // a driver gives real limits and some queries fill several values.
    params.put(params.position(), pname == GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS ? 16 : 0);
  }

  @Override
  public java.lang.String glGetString(int p0) {
    // Empty for every name; a driver returns vendor, renderer, version and extension strings.
    return "";
  }

  @Override
  public void glHint(int p0, int p1) {
  }

  @Override
  public void glLineWidth(float p0) {
  }

  @Override
  public void glPixelStorei(int p0, int p1) {
  }

  @Override
  public void glPolygonOffset(float p0, float p1) {
  }

  @Override
  public void glReadPixels(int p0, int p1, int p2, int p3, int p4, int p5, java.nio.Buffer p6) {
  }

  @Override
  public void glScissor(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glStencilFunc(int p0, int p1, int p2) {
  }

  @Override
  public void glStencilMask(int p0) {
  }

  @Override
  public void glStencilOp(int p0, int p1, int p2) {
  }

  @Override
  public void glTexImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
  }

  @Override
  public void glTexParameterf(int p0, int p1, float p2) {
  }

  @Override
  public void glTexSubImage2D(int p0, int p1, int p2, int p3, int p4, int p5, int p6, int p7, java.nio.Buffer p8) {
  }

  @Override
  public void glViewport(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glAttachShader(int p0, int p1) {
  }

  @Override
  public void glBindAttribLocation(int p0, int p1, java.lang.String p2) {
  }

  @Override
  public void glBindBuffer(int p0, int p1) {
  }

  @Override
  public void glBindFramebuffer(int p0, int p1) {
  }

  @Override
  public void glBindRenderbuffer(int p0, int p1) {
  }

  @Override
  public void glBlendColor(float p0, float p1, float p2, float p3) {
  }

  @Override
  public void glBlendEquation(int p0) {
  }

  @Override
  public void glBlendEquationSeparate(int p0, int p1) {
  }

  @Override
  public void glBlendFuncSeparate(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glBufferData(int p0, int p1, java.nio.Buffer p2, int p3) {
  }

  @Override
  public void glBufferSubData(int p0, int p1, int p2, java.nio.Buffer p3) {
  }

  @Override
  public int glCheckFramebufferStatus(int p0) {
    return GL_FRAMEBUFFER_COMPLETE;
  }

  @Override
  public void glCompileShader(int p0) {
  }

  @Override
  public int glCreateProgram() {
    return ++lastId;
  }

  @Override
  public int glCreateShader(int p0) {
    return ++lastId;
  }

  @Override
  public void glDeleteBuffer(int p0) {
  }

  @Override
  public void glDeleteBuffers(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public void glDeleteFramebuffer(int p0) {
  }

  @Override
  public void glDeleteFramebuffers(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public void glDeleteProgram(int p0) {
  }

  @Override
  public void glDeleteRenderbuffer(int p0) {
  }

  @Override
  public void glDeleteRenderbuffers(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public void glDeleteShader(int p0) {
  }

  @Override
  public void glDetachShader(int p0, int p1) {
  }

  @Override
  public void glDisableVertexAttribArray(int p0) {
  }

  @Override
  public void glDrawElements(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glEnableVertexAttribArray(int p0) {
  }

  @Override
  public void glFramebufferRenderbuffer(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glFramebufferTexture2D(int p0, int p1, int p2, int p3, int p4) {
  }

  @Override
  public int glGenBuffer() {
    return ++lastId;
  }

  @Override
  public void glGenBuffers(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public void glGenerateMipmap(int p0) {
  }

  @Override
  public int glGenFramebuffer() {
    return ++lastId;
  }

  @Override
  public void glGenFramebuffers(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public int glGenRenderbuffer() {
    return ++lastId;
  }

  @Override
  public void glGenRenderbuffers(int p0, java.nio.IntBuffer p1) {
  }

  @Override
  public java.lang.String glGetActiveAttrib(int p0, int p1, java.nio.IntBuffer p2, java.nio.IntBuffer p3) {
    // Empty name, size and type buffers unwritten, unlike a driver; glGetActiveUniform below does
    // the same.
    return "";
  }

  @Override
  public java.lang.String glGetActiveUniform(int p0, int p1, java.nio.IntBuffer p2, java.nio.IntBuffer p3) {
    return "";
  }

  @Override
  public void glGetAttachedShaders(int p0, int p1, java.nio.Buffer p2, java.nio.IntBuffer p3) {
  }

  @Override
  public int glGetAttribLocation(int p0, java.lang.String p1) {
    // 0 is a valid location, so every name looks found, where a driver gives -1 for a name that is
    // not active; glGetUniformLocation matches.
    return 0;
  }

  @Override
  public void glGetBooleanv(int p0, java.nio.Buffer p1) {
  }

  @Override
  public void glGetBufferParameteriv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glGetFloatv(int p0, java.nio.FloatBuffer p1) {
  }

  @Override
  public void glGetFramebufferAttachmentParameteriv(int p0, int p1, int p2, java.nio.IntBuffer p3) {
  }

  @Override
  public void glGetProgramiv(int p0, int pname, java.nio.IntBuffer params) {
    // Link and validate status read 1 and all else 0, including the active attribute and uniform
    // counts a driver would report.
    params.put(params.position(), pname == GL_LINK_STATUS || pname == GL_VALIDATE_STATUS ? 1 : 0);
  }

  @Override
  public java.lang.String glGetProgramInfoLog(int p0) {
    return "";
  }

  @Override
  public void glGetRenderbufferParameteriv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glGetShaderiv(int p0, int pname, java.nio.IntBuffer params) {
    // Only compile status reads 1; other queries, such as log length, read 0.
    params.put(params.position(), pname == GL_COMPILE_STATUS ? 1 : 0);
  }

  @Override
  public java.lang.String glGetShaderInfoLog(int p0) {
    return "";
  }

  @Override
  public void glGetShaderPrecisionFormat(int p0, int p1, java.nio.IntBuffer p2, java.nio.IntBuffer p3) {
  }

  @Override
  public void glGetTexParameterfv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glGetTexParameteriv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glGetUniformfv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glGetUniformiv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public int glGetUniformLocation(int p0, java.lang.String p1) {
    return 0;
  }

  @Override
  public void glGetVertexAttribfv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glGetVertexAttribiv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glGetVertexAttribPointerv(int p0, int p1, java.nio.Buffer p2) {
  }

  /**
   * False even for names handed out here, as are glIsEnabled and the other glIs calls below,
   * unlike a driver.
   */
  @Override
  public boolean glIsBuffer(int p0) {
    return false;
  }

  @Override
  public boolean glIsEnabled(int p0) {
    return false;
  }

  @Override
  public boolean glIsFramebuffer(int p0) {
    return false;
  }

  @Override
  public boolean glIsProgram(int p0) {
    return false;
  }

  @Override
  public boolean glIsRenderbuffer(int p0) {
    return false;
  }

  @Override
  public boolean glIsShader(int p0) {
    return false;
  }

  @Override
  public boolean glIsTexture(int p0) {
    return false;
  }

  @Override
  public void glLinkProgram(int p0) {
  }

  @Override
  public void glReleaseShaderCompiler() {
  }

  @Override
  public void glRenderbufferStorage(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glSampleCoverage(float p0, boolean p1) {
  }

  @Override
  public void glShaderBinary(int p0, java.nio.IntBuffer p1, int p2, java.nio.Buffer p3, int p4) {
  }

  @Override
  public void glShaderSource(int p0, java.lang.String p1) {
  }

  @Override
  public void glStencilFuncSeparate(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glStencilMaskSeparate(int p0, int p1) {
  }

  @Override
  public void glStencilOpSeparate(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glTexParameterfv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glTexParameteri(int p0, int p1, int p2) {
  }

  @Override
  public void glTexParameteriv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glUniform1f(int p0, float p1) {
  }

  @Override
  public void glUniform1fv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glUniform1fv(int p0, int p1, float[] p2, int p3) {
  }

  @Override
  public void glUniform1i(int p0, int p1) {
  }

  @Override
  public void glUniform1iv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glUniform1iv(int p0, int p1, int[] p2, int p3) {
  }

  @Override
  public void glUniform2f(int p0, float p1, float p2) {
  }

  @Override
  public void glUniform2fv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glUniform2fv(int p0, int p1, float[] p2, int p3) {
  }

  @Override
  public void glUniform2i(int p0, int p1, int p2) {
  }

  @Override
  public void glUniform2iv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glUniform2iv(int p0, int p1, int[] p2, int p3) {
  }

  @Override
  public void glUniform3f(int p0, float p1, float p2, float p3) {
  }

  @Override
  public void glUniform3fv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glUniform3fv(int p0, int p1, float[] p2, int p3) {
  }

  @Override
  public void glUniform3i(int p0, int p1, int p2, int p3) {
  }

  @Override
  public void glUniform3iv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glUniform3iv(int p0, int p1, int[] p2, int p3) {
  }

  @Override
  public void glUniform4f(int p0, float p1, float p2, float p3, float p4) {
  }

  @Override
  public void glUniform4fv(int p0, int p1, java.nio.FloatBuffer p2) {
  }

  @Override
  public void glUniform4fv(int p0, int p1, float[] p2, int p3) {
  }

  @Override
  public void glUniform4i(int p0, int p1, int p2, int p3, int p4) {
  }

  @Override
  public void glUniform4iv(int p0, int p1, java.nio.IntBuffer p2) {
  }

  @Override
  public void glUniform4iv(int p0, int p1, int[] p2, int p3) {
  }

  @Override
  public void glUniformMatrix2fv(int p0, int p1, boolean p2, java.nio.FloatBuffer p3) {
  }

  @Override
  public void glUniformMatrix2fv(int p0, int p1, boolean p2, float[] p3, int p4) {
  }

  @Override
  public void glUniformMatrix3fv(int p0, int p1, boolean p2, java.nio.FloatBuffer p3) {
  }

  @Override
  public void glUniformMatrix3fv(int p0, int p1, boolean p2, float[] p3, int p4) {
  }

  @Override
  public void glUniformMatrix4fv(int p0, int p1, boolean p2, java.nio.FloatBuffer p3) {
  }

  @Override
  public void glUniformMatrix4fv(int p0, int p1, boolean p2, float[] p3, int p4) {
  }

  @Override
  public void glUseProgram(int p0) {
  }

  @Override
  public void glValidateProgram(int p0) {
  }

  @Override
  public void glVertexAttrib1f(int p0, float p1) {
  }

  @Override
  public void glVertexAttrib1fv(int p0, java.nio.FloatBuffer p1) {
  }

  @Override
  public void glVertexAttrib2f(int p0, float p1, float p2) {
  }

  @Override
  public void glVertexAttrib2fv(int p0, java.nio.FloatBuffer p1) {
  }

  @Override
  public void glVertexAttrib3f(int p0, float p1, float p2, float p3) {
  }

  @Override
  public void glVertexAttrib3fv(int p0, java.nio.FloatBuffer p1) {
  }

  @Override
  public void glVertexAttrib4f(int p0, float p1, float p2, float p3, float p4) {
  }

  @Override
  public void glVertexAttrib4fv(int p0, java.nio.FloatBuffer p1) {
  }

  @Override
  public void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, java.nio.Buffer p5) {
  }

  @Override
  public void glVertexAttribPointer(int p0, int p1, int p2, boolean p3, int p4, int p5) {
  }
}
